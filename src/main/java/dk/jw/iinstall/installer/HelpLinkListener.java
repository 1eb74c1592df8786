package dk.jw.iinstall.installer;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Listener for clicks for opening the help web page.
 * 
 */
final class HelpLinkListener extends MouseAdapter {

	/**
	 * Reference to the main installer GUI.
	 */
	private Iinst installer;

	HelpLinkListener(Iinst installer) {
		this.installer = installer;
	}

	/**
	 * Creates an URI and opens it.
	 */
	@Override
	public final void mouseClicked(final MouseEvent event) {
		try {
			URI uri = new URI("http://help.example/tools/iinstall-reborn");
			// Without Desktop support, the click does nothing and no message is shown.
			if( !Desktop.isDesktopSupported() ) {
				return;
			}
			// Failures to browse, such as having no default browser, are reported in the dialog
			// below.
			Desktop.getDesktop().browse(uri);

		} catch( Exception e ) {
			JOptionPane.showMessageDialog(installer.frame,
					"An error occurred when opening help:\n\n" + e.getMessage(),
					"iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
		}
	}
}
