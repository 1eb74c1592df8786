/*
 * Opens the installer's help page in the system browser when the component this listener is
 * attached to is clicked, and reports any failure in an error dialog over the installer frame.
 */
package dk.jw.iinstall.installer;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JOptionPane;

final class HelpLinkMouseListener extends MouseAdapter {

	/**
	 * Reference to the main installer GUI.
	 */
	private Iinst installer;

	HelpLinkMouseListener(Iinst installer) {
		this.installer = installer;
	}

	/**
	 * Creates an URI and opens it.
	 */
	@Override
	public final void mouseClicked(final MouseEvent event) {
		try {
			URI uri = new URI("http://help.example/tools/iinstall-reborn");
			// Without desktop support the click does nothing and no dialog appears.
			if( !Desktop.isDesktopSupported() ) {
				return;
			}
			Desktop.getDesktop().browse(uri);

		} catch( Exception e ) {
			// Reached for a malformed URI and for a browse failure alike; the dialog shows the
			// exception message.
			JOptionPane.showMessageDialog(installer.frame,
					"An error occurred when opening help:\n\n" + e.getMessage(),
					"iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
		}
	}
}
