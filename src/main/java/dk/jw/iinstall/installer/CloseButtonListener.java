package dk.jw.iinstall.installer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the "Close" button.
 * 
 */
final class CloseButtonListener implements ActionListener {

	/**
	 * Reference to the main installer GUI.
	 */
	private Iinst installer;

	CloseButtonListener(Iinst installer) {
		this.installer = installer;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		// The logger is null until the Host information step has created it.
		if( installer.logger != null ) {
			installer.logger.info("Close installer (Close button pressed.");
		}
		installer.frame.dispose();
		// This ends the JVM at once. Close is disabled while an install runs, so it cannot cut one
		// short.
		System.exit(0);
	}
}
