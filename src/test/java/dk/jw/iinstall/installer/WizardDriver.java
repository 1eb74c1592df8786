package dk.jw.iinstall.installer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import dk.jw.iinstall.stubs.IbmiStandIn;
import dk.jw.iinstall.stubs.SampleDistribution;

/**
 * Drives the installer's window as a user would: presses its buttons and answers its dialogs,
 * whose texts it keeps. Also holds the sample distribution, the IBM i stand-in and a trap for
 * System.exit that the tests share.
 */
final class WizardDriver {

	static final String USER = "qsecofr";
	static final String PASSWORD = "secret";
	static final File CLASSES = new File("target/test-classes");
	static final ExitTrap EXIT = new ExitTrap();
	private static File standInFolder;

	final Iinst installer;
	final List<String> dialogs = new ArrayList<>();

	static {
		// Installed once as the class loads and kept for every test; it only traps exits while
		// armed.
		System.setSecurityManager(EXIT);
	}

	WizardDriver() throws Exception {
		// The installer reads this distribution from the test classes folder, so it is written
		// before the window is built.
		SampleDistribution.write(CLASSES);
		// The flag is static, so a start that could not run would otherwise leave it set for the
		// next window.
		Iinst.cannotRun = false;
		Iinst[] made = new Iinst[1];
		// Built and shown on the event thread; the array carries the instance out of the lambda.
		edt(() -> {
			made[0] = new Iinst();
			made[0].frame.setVisible(true);
		});
		installer = made[0];
	}

	/**
	 * The stand-in's folder; the stand-in is started on the first call and holds only
	 * /QSYS.LIB/QGPL.LIB afterwards.
	 */
	static synchronized File standIn() throws Exception {
		if (standInFolder == null) {
			standInFolder = Files.createTempDirectory("ibmi").toFile();
			IbmiStandIn.start(standInFolder, USER, PASSWORD);
		}
		// Deletes deepest first, keeping the root, QSYS.LIB and everything under QGPL.LIB.
		try (Stream<Path> walk = Files.walk(standInFolder.toPath())) {
			walk.sorted(Comparator.reverseOrder()).map(Path::toFile)
					.filter(f -> !f.equals(standInFolder) && !f.getPath().contains("QGPL.LIB") && !f.getName().equals("QSYS.LIB"))
					.forEach(File::delete);
		}
		return standInFolder;
	}

	static void edt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	String card() {
		return installer.currentCard;
	}

	/**
	 * Presses the button and answers every dialog that follows with OK; gives their texts.
	 */
	List<String> press(AbstractButton button) throws Exception {
		int before = dialogs.size();
		// invokeLater, since a modal dialog opened by the click would block invokeAndWait until it
		// was answered.
		SwingUtilities.invokeLater(button::doClick);
		settle();
		return new ArrayList<>(dialogs.subList(before, dialogs.size()));
	}

	List<String> next() throws Exception {
		return press(installer.btnNext);
	}

	/**
	 * Answers OK to the window's own dialogs until none shows once the event queue is idle; the
	 * install's dialogs, which have no owner, are left alone.
	 */
	void settle() throws Exception {
		for (JDialog dialog = waitIdleForDialog(installer.frame); dialog != null; dialog = waitIdleForDialog(installer.frame)) {
			answer(dialog, "OK");
		}
	}

	private JDialog waitIdleForDialog(Window owner) throws Exception {
		// Waiting for an empty task means every event queued before it, the click included, has
		// been handled.
		edt(() -> { });
		return showingDialog(owner, "");
	}

	/**
	 * Waits for a dialog whose text contains part, answering none.
	 */
	static JDialog awaitDialog(String part) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		JDialog dialog;
		while ((dialog = showingDialog(null, part)) == null) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("No dialog with '" + part + "'");
			}
			Thread.sleep(50);
		}
		return dialog;
	}

	/**
	 * Waits until one of the cards shows, answering every dialog with OK meanwhile.
	 */
	void awaitCard(String... cards) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		// Also waits for the worker to end, since the card may change before the install finishes.
		while (!Arrays.asList(cards).contains(card()) || installer.worker != null) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("Still on " + card() + "; dialogs: " + dialogs);
			}
			// Install dialogs have no owner, so every showing dialog is answered here.
			JDialog dialog = waitIdleForDialog(null);
			if (dialog != null) {
				answer(dialog, "OK");
			} else {
				Thread.sleep(50);
			}
		}
		edt(() -> { });
	}

	/**
	 * Keeps the dialog's text and presses its button labelled label.
	 */
	void answer(JDialog dialog, String label) throws Exception {
		dialogs.add(text(dialog));
		click(dialog, label);
	}

	static void click(JDialog dialog, String label) throws Exception {
		JButton button = find(dialog, JButton.class, b -> b.getText().equals(label));
		SwingUtilities.invokeLater(button::doClick);
		long deadline = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds for the dialog to close, without failing when it stays open.
		while (dialog.isShowing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
	}

	static String text(JDialog dialog) {
		// Every dialog must hold a JOptionPane; otherwise find gives null and this throws
		// NullPointerException.
		return String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
	}

	private static JDialog showingDialog(Window owner, String part) {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && (owner == null || window.getOwner() == owner)
					&& text((JDialog) window).contains(part)) {
				return (JDialog) window;
			}
		}
		return null;
	}

	static <T extends Component> T find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * From Welcome to Installation type, accepting the license.
	 */
	void toInstallationType() throws Exception {
		next();
		next();
		edt(installer.chkAccept::doClick);
		next();
	}

	/**
	 * From Welcome to Host information, through Special when special is set.
	 */
	void toHostInformation(boolean special) throws Exception {
		toInstallationType();
		edt(() -> installer.rdbtnSpecial.setSelected(special));
		// Special adds its own card before Host information, hence the extra Next.
		if (special) {
			next();
		}
		next();
	}

	void fillHost(String host, String password, boolean secure, boolean passive, boolean rstAsp, boolean log) throws Exception {
		edt(() -> {
			installer.txtHost.setText(host);
			installer.txtUser.setText(USER);
			installer.pwdPassword.setText(password);
			installer.chkSecure.setSelected(secure);
			installer.chkPassive.setSelected(passive);
			installer.chkRstAsp.setSelected(rstAsp);
			installer.chkCreateLog.setSelected(log);
		});
	}

	/**
	 * Closes the window and releases the log file that the Host information step opened.
	 */
	void dispose() throws Exception {
		Logger logger = Logger.getLogger("iInstall");
		// Closing the handlers releases the log file, so the next test can delete or recreate it.
		for (Handler handler : logger.getHandlers()) {
			handler.close();
			logger.removeHandler(handler);
		}
		edt(installer.frame::dispose);
	}

	/**
	 * Turns System.exit into a SecurityException while armed, keeping the status.
	 */
	static final class ExitTrap extends SecurityManager {
		volatile boolean armed;
		volatile Integer status;

		void arm() {
			status = null;
			armed = true;
		}

		/**
		 * Allows everything else, so installing this manager changes nothing but exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int exitStatus) {
			if (armed) {
				status = exitStatus;
				// Throwing keeps System.exit from ending the JVM; the status is kept for the test
				// to check.
				throw new SecurityException("System.exit(" + exitStatus + ")");
			}
		}
	}
}
