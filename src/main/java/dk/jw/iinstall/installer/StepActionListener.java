/*
 * Steps the installer back one card using the stack of visited cards.
 */
package dk.jw.iinstall.installer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener to handle clicks on step back button.
 */
final class StepActionListener implements ActionListener {

	private Iinst installer;
	
	StepActionListener(Iinst installer) {
		this.installer = installer;
	}
	
	public void actionPerformed(ActionEvent ae) {
		
		if(!installer.visitedCards.isEmpty()){
			
			// The first pop removes the card now shown and undoes its state; the second gives the
			// card to return to.
			String lastcard = (String) installer.visitedCards.pop();
			if(lastcard.equals("Finish")){
				installer.btnNext.setEnabled(true);
			} else if(lastcard.equals("Installation failed")){
				installer.btnNext.setEnabled(true);
			} else if(lastcard.equals("License agreement")){
				installer.chkAccept.setSelected(false);
				installer.btnNext.setEnabled(true);
			}
			lastcard = (String) installer.visitedCards.pop();
			// Progress is skipped, so from Finish the user goes back to the card before Progress.
			if(lastcard.equals("Progress")){
				lastcard = (String) installer.visitedCards.pop();
			}
			installer.showCard(lastcard);
			
		}
	}

}
