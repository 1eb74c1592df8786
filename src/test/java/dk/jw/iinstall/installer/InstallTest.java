package dk.jw.iinstall.installer;

import static dk.jw.iinstall.installer.WizardDriver.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstallTest {

	private File host;
	private WizardDriver wizard;

	@BeforeEach
	void open() throws Exception {
		// host is kept so the restored files can be checked against it.
		host = WizardDriver.standIn();
		wizard = new WizardDriver();
	}

	@AfterEach
	void close() throws Exception {
		WizardDriver.EXIT.armed = false;
		wizard.dispose();
	}

	@Test
	void standardInstallOverTlsOnAnAspRestoresTheSample() throws Exception {
		wizard.toHostInformation(false);
		wizard.fillHost("127.0.0.1", WizardDriver.PASSWORD, true, true, true, true);
		wizard.next();
		// ASP 3 is chosen on the Restore parameters card; the log check below expects RSTASP(3) on
		// both library restores.
		edt(() -> wizard.installer.cmbAsp.setSelectedItem("3"));
		wizard.next();
		assertEquals("Start installation", wizard.card());
		wizard.next();
		// "Installation failed" is also awaited so that a failure ends the wait at once; the
		// assertion below then shows the dialogs.
		wizard.awaitCard("Finish text", "Installation failed");

		assertEquals("Finish text", wizard.card(), wizard.dialogs.toString());
		assertSample(true);
		String log = new String(Files.readAllBytes(new File(wizard.installer.logFileName).toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("RSTLIB(IISAMPLE) RSTASP(3)") && log.contains("RSTLIB(IITOOLS) RSTASP(3)"), log);

		// After an install, Back returns to Start installation with Next enabled, so the install
		// can run again.
		wizard.press(wizard.installer.btnBack);
		assertEquals("Start installation", wizard.card());
		assertTrue(wizard.installer.btnNext.isEnabled());
	}

	@Test
	void specialInstallRestoresOnlyTheTickedGroups() throws Exception {
		wizard.toHostInformation(true);
		// Index 1 is Documentation in the sample's group order. Unticking it leaves only Programs,
		// so assertSample(false) expects no iisample folder.
		edt(() -> ((JCheckBox) wizard.installer.chkGroupList.getModel().getElementAt(1)).setSelected(false));
		wizard.next();
		wizard.fillHost("127.0.0.1", WizardDriver.PASSWORD, false, false, false, false);
		wizard.next();
		wizard.next();
		wizard.awaitCard("Finish text", "Installation failed");
		assertEquals("Finish text", wizard.card(), wizard.dialogs.toString());
		// The last card, Finish, has Next disabled.
		wizard.next();
		assertEquals("Finish", wizard.card());
		assertFalse(wizard.installer.btnNext.isEnabled());

		assertSample(false);
	}

	@Test
	void aSecondInstallOverwritesAfterOkAndStopsOnAnExistingObject() throws Exception {
		wizard.toHostInformation(false);
		wizard.fillHost("127.0.0.1", WizardDriver.PASSWORD, false, true, false, false);
		wizard.next();
		wizard.next();
		wizard.awaitCard("Finish text", "Installation failed");
		wizard.press(wizard.installer.btnBack);
		// The marker is a file inside the library from the first install. Its absence at the end
		// shows that the library was replaced after OK.
		File marker = new File(host, "QSYS.LIB/IISAMPLE.LIB/OLD.PGM");
		assertTrue(marker.createNewFile());

		wizard.next();
		// The overwrite question is found but not answered yet, so a close request can be tested
		// while it is open.
		JDialog overwrite = WizardDriver.awaitDialog("The library 'IISAMPLE' already exists on the host.");
		// Armed, the trap turns any System.exit into an exception and keeps the status. After the
		// user answers "No" to the cancel question, a null status and a displayable frame show
		// that the installer did not exit.
		WizardDriver.EXIT.arm();
		SwingUtilities.invokeLater(() -> wizard.installer.frame.dispatchEvent(new WindowEvent(wizard.installer.frame, WindowEvent.WINDOW_CLOSING)));
		wizard.answer(WizardDriver.awaitDialog("Do you really want to cancel the installation?"), "No");
		assertNull(WizardDriver.EXIT.status);
		assertTrue(wizard.installer.frame.isDisplayable());
		// Only now does OK let the install go on and overwrite IISAMPLE.
		wizard.answer(overwrite, "OK");
		wizard.awaitCard("Finish text", "Installation failed");

		assertEquals("Installation failed", wizard.card());
		// IICMD in IITOOLS remains from the first install, so the install stops on it with this
		// message.
		assertTrue(wizard.dialogs.contains("The object 'IITOOLS/IICMD TYPE(*PGM)' already exists."), wizard.dialogs.toString());
		assertTrue(new File(host, "QSYS.LIB/IISAMPLE.LIB").isDirectory());
		assertFalse(marker.exists());
		// The install leaves no IIRI1 file in QGPL, whether it succeeds or fails.
		assertFalse(new File(host, "QSYS.LIB/QGPL.LIB/IIRI1.FILE").exists());

		wizard.press(wizard.installer.btnBack);
		assertEquals("Start installation", wizard.card());
		assertTrue(wizard.installer.btnNext.isEnabled());
	}

	/**
	 * documentation says whether the Documentation group was installed, which decides whether
	 * iisample and its readme exist.
	 */
	private void assertSample(boolean documentation) {
		assertTrue(new File(host, "QSYS.LIB/IISAMPLE.LIB").isDirectory());
		assertTrue(new File(host, "QSYS.LIB/IITOOLS.LIB/IICMD.PGM").isFile());
		assertEquals(documentation, new File(host, "iisample").isDirectory());
		assertEquals(documentation, new File(host, "iisample/readme.txt").isFile());
		assertFalse(new File(host, "QSYS.LIB/QGPL.LIB/IIRI1.FILE").exists());
	}
}
