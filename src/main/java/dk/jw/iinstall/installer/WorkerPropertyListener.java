package dk.jw.iinstall.installer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

/**
 * Property change listener for the background worker responding to worker
 * progress and state changes.
 * 
 */
final class WorkerPropertyListener implements PropertyChangeListener {

	private WizardNextListener navigator;

	WorkerPropertyListener(WizardNextListener navigator) {
		this.navigator = navigator;
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent event) {
		switch( event.getPropertyName() ) {
		case "progress":
			// Value changed.
			Integer[] newValue = (Integer[])event.getNewValue();
			navigator.installer.progressBarUpper.setIndeterminate(false);
			navigator.installer.progressBarUpper.setValue(newValue[0]);
			navigator.installer.progressBarLower.setIndeterminate(false);
			navigator.installer.progressBarLower.setValue(newValue[1]);
			break;

		case "state":
			SwingWorker.StateValue newState = (SwingWorker.StateValue)event.getNewValue();
			String nextPane;

			switch( newState ) {
			case DONE:
				navigator.installer.installStarted = false;

				// Enable buttons
				navigator.installer.btnBack.setEnabled(true);
				navigator.installer.btnClose.setEnabled(true);

				// Next button is always enabled.
				navigator.installer.btnNext.setEnabled(true);

				// Get the worker's result count
				int count;
				try {
					// A failed or interrupted worker counts as 0. A null result also ends up as 0,
					// because unboxing it throws inside the try.
					count = (Integer)navigator.installer.worker.get();
				} catch( Exception e ) {
					count = 0;
				}

				// Only a count above zero counts as success. Zero or a negative count goes to the
				// failure card.
				if( count > 0 ) {
					// Continue to finish
					if( navigator.installer.dist.isIncludeFinishText() ) {
						nextPane = "Finish text";
					} else {
						nextPane = "Finish";
					}

				} else {
					// Nope, something went wrong.
					nextPane = "Installation failed";
				}

				navigator.installer.logger.info("Installation done. Count: "
						+ count + ", NextPane: " + nextPane);

				// Show new card
				navigator.installer.showCard(nextPane);

				// Help GC
				navigator.installer.worker = null;
				break;

			case PENDING:
				// Worker setup
				navigator.installer.progressBarUpper.setIndeterminate(true);
				navigator.installer.progressBarLower.setIndeterminate(true);
				break;

			case STARTED:
				// Worker started
				break;
			}
		}
	}
}
