/*
 * Confirms before closing the window while an install is running, then ends the program.
 */
package dk.jw.iinstall.installer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * Handle window close event.
 */
final class WindowCloseHandler extends WindowAdapter {

	private Iinst installer;

	WindowCloseHandler(Iinst installer) {
		this.installer = installer;
	}

	public final void windowClosing(WindowEvent e) {
		boolean doExit = true;
		int result;

		// Asks only while installStarted is set; otherwise closing exits at once.
		if (installer.installStarted) {
			// A null parent centers the dialog on the screen.
			result = JOptionPane
					.showConfirmDialog(
							null,
							"Do you really want to cancel the installation?",
							"iInstall Reborn - Installer",
							JOptionPane.YES_NO_CANCEL_OPTION);
			// Closing the dialog itself returns CLOSED_OPTION, which matches none of these
			// branches, so doExit stays true and the program exits.
			if (result == JOptionPane.YES_OPTION) {
				doExit = true;
			} else if (result == JOptionPane.NO_OPTION) {
				doExit = false;
			} else if (result == JOptionPane.CANCEL_OPTION) {
				doExit = false;
			}
		}

		if (doExit) {
			installer.frame.dispose();
			// Exit status 0 is used whether or not the install had started.
			System.exit(0);
		}
	}

}
