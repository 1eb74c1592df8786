package dk.jw.iinstall.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HostCheckTest {

	private WizardDriver wizard;

	@BeforeEach
	void open() throws Exception {
		WizardDriver.standIn();
		wizard = new WizardDriver();
		// With false the Installation type step stays on standard, so the Special card is skipped.
		wizard.toHostInformation(false);
	}

	@AfterEach
	void close() throws Exception {
		wizard.dispose();
	}

	@Test
	void plainAndTlsSessionsPassTheHostCheck() throws Exception {
		// Each row is {secure, passive, rstAsp}. The third value also says whether a Restore
		// parameters card follows; for example {false, true, true} is a plain passive session that
		// passes through Restore parameters before Start installation.
		boolean[][] sessions = {{false, false, false}, {false, true, true}, {true, false, false}, {true, true, true}};
		for (boolean[] session : sessions) {
			String name = "secure " + session[0] + ", passive " + session[1];
			wizard.fillHost("127.0.0.1", WizardDriver.PASSWORD, session[0], session[1], session[2], false);
			// A good login shows exactly one dialog, the unlicensed notice that WizardTest sees on
			// each press; a failed login would add a second one.
			assertEquals(1, wizard.next().size(), name);
			if (session[2]) {
				assertEquals("Restore parameters", wizard.card(), name);
				wizard.next();
			}
			assertEquals("Start installation", wizard.card(), name);
			// Back must retrace the same cards, so each row starts again from Host information.
			wizard.press(wizard.installer.btnBack);
			if (session[2]) {
				wizard.press(wizard.installer.btnBack);
			}
			assertEquals("Host information", wizard.card(), name);
		}
	}

	@Test
	void aRefusedLoginOrAHostWithoutServerStaysOnHostInformation() throws Exception {
		wizard.fillHost("127.0.0.1", "wrong", false, true, false, false);
		List<String> shown = wizard.next();
		assertTrue(shown.get(1).startsWith("Could not logon FTP server"), shown.toString());
		assertEquals("Host information", wizard.card());

		wizard.fillHost("127.0.0.2", WizardDriver.PASSWORD, true, true, false, false);
		shown = wizard.next();
		assertTrue(shown.get(1).startsWith("An error occurred when opening session to FTP server"), shown.toString());
		assertEquals("Host information", wizard.card());
	}

	@Test
	void theLogIsWrittenBesideTheInstallerClasses() throws Exception {
		File log = new File(wizard.installer.logFileName);
		// The log sits beside the installer's classes folder and is named after it: target/classes
		// gives target/classes.log, compared as an absolute path.
		assertEquals(new File("target/classes.log").getAbsoluteFile(), log);
		// Deleting the log first makes index 0 the first line of this run.
		log.delete();
		wizard.fillHost("127.0.0.1", WizardDriver.PASSWORD, false, false, false, true);
		wizard.next();
		assertEquals("Start installation", wizard.card());
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, INFO: Log created\\."), lines.get(0));
		assertTrue(lines.get(2).endsWith(", INFO: Connecting to host '127.0.0.1'."), lines.toString());
	}
}
