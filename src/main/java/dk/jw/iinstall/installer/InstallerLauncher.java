package dk.jw.iinstall.installer;

/**
 * Create the installer and show its window, or exit if loading failed.
 */
final class InstallerLauncher implements Runnable {

	public final void run() {
		Iinst instobj;
		
		try {
			instobj = new Iinst();
			// Checked only after construction, so the frame exists and is disposed before exiting
			// with status 9.
			if(Iinst.cannotRun==true){
				instobj.frame.dispose();
				System.exit(9);
			} else {
				instobj.frame.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
