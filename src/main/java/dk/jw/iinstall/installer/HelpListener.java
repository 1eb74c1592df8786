/*
 * Opens a help page for the installer's current card in the system browser.
 */
package dk.jw.iinstall.installer;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Listener to handle clicks on help button.
 */
final class HelpListener implements ActionListener {

	private Iinst installer;
	
	HelpListener(Iinst installer){
		this.installer = installer;
	}
	
	public void actionPerformed(ActionEvent ae) {
		URI uri;
		
		String url = "http://docs.example/help/iinstall-reborn/installer-"; 

		try {
			
			// The card name becomes the URL suffix, lowercased with spaces replaced by hyphens,
			// e.g. "License agreement" gives "license-agreement". On a system without Desktop
			// support nothing happens.
			uri = new URI(url+installer.currentCard.replaceAll(" ", "-").toLowerCase());
			if (Desktop.isDesktopSupported()) {
				Desktop.getDesktop().browse(uri);
			}
			
		} catch(Exception e){
			// A bad URI or a failed browse lands here and is shown to the user.
			JOptionPane.showMessageDialog(
					installer.frame,
					"An error occurred when opening help:\n\n"+e.getMessage(),
					"iInstall Reborn - Installer",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
