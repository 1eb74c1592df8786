package dk.jw.iinstall.installer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener for toggling state on a displayed license.
 * 
 */
final class ToggleEnabledListener implements ChangeListener {

	/**
	 * Reference to the main installer GUI.
	 */
	private Iinst installer;

	ToggleEnabledListener(Iinst installer) {
		this.installer = installer;
	}

	@Override
	public final void stateChanged(final ChangeEvent event) {
		// Next follows the accept checkbox, so unticking it disables Next again.
		installer.btnNext.setEnabled(installer.chkAccept.isSelected());
	}
}
