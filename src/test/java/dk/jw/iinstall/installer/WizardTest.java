/*
 * Tests the installer window's navigation without installing. It covers the start card, Next and
 * Back across the cards, the license check box, the field checks on Host information, the Special
 * group list, the help links, Close, and the exit when the distribution is missing. Most tests
 * make a WizardDriver, which writes the sample distribution and opens the window on the event
 * thread. The missing-distribution test starts the installer through InstallerLauncher instead.
 * close disarms the exit trap and disposes whatever window was made.
 */
package dk.jw.iinstall.installer;

import static dk.jw.iinstall.installer.WizardDriver.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dk.jw.iinstall.stubs.SampleDistribution;

class WizardTest {

	private WizardDriver wizard;

	@AfterEach
	void close() throws Exception {
		WizardDriver.EXIT.armed = false;
		// wizard stays null in the missing-distribution test, which never makes a driver.
		if (wizard != null) {
			wizard.dispose();
		}
	}

	@Test
	void startOpensTheSampleOnTheWelcomeCardWithEveryGroupTicked() throws Exception {
		wizard = new WizardDriver();
		assertTrue(wizard.installer.frame.getTitle().startsWith("Sample Tools - "));
		assertEquals("Welcome", wizard.card());
		assertFalse(wizard.installer.btnBack.isEnabled());
		ListModel groups = wizard.installer.chkGroupList.getModel();
		// The sample has two groups, Programs and Documentation, and both start ticked.
		assertEquals(2, groups.getSize());
		assertEquals("Programs", group(0).getText());
		assertEquals("Documentation", group(1).getText());
		assertTrue(group(0).isSelected() && group(1).isSelected());
	}

	@Test
	void withoutADistributionTheErrorShowsAndTheInstallerExitsWith9() throws Exception {
		// The distribution is written first so that data/iinstall.dist exists and can be moved
		// aside.
		SampleDistribution.write(WizardDriver.CLASSES);
		File dist = new File(WizardDriver.CLASSES, "data/iinstall.dist");
		File aside = new File(WizardDriver.CLASSES, "data/iinstall.dist.aside");
		// The finally block restores the file and resets Iinst.cannotRun, so that later tests
		// start the way the driver does.
		assertTrue(dist.renameTo(aside));
		try {
			WizardDriver.EXIT.arm();
			SwingUtilities.invokeLater(new InstallerLauncher());
			// No driver exists to keep texts, so the dialog is clicked directly. The exit comes
			// after the dialog closes, so the status is polled for up to 10 s; a missing
			// distribution must exit with 9.
			WizardDriver.click(WizardDriver.awaitDialog("does not contain an installation script"), "OK");
			long deadline = System.currentTimeMillis() + 10000;
			while (WizardDriver.EXIT.status == null && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertEquals(Integer.valueOf(9), WizardDriver.EXIT.status);
		} finally {
			assertTrue(aside.renameTo(dist));
			Iinst.cannotRun = false;
		}
	}

	@Test
	void nextWalksTheCardsShowingTheUnlicensedNoticeOnEachPress() throws Exception {
		wizard = new WizardDriver();
		String notice = wizard.installer.infoText;
		// Each press of Next shows the unlicensed notice first; here it is the only dialog.
		assertEquals(Arrays.asList(notice), wizard.next());
		assertEquals("Welcome text", wizard.card());
		assertEquals(Arrays.asList(notice), wizard.next());
		assertEquals("License agreement", wizard.card());
		// Next stays disabled on License agreement until accept is ticked, and it follows each
		// toggle; the third click ticks accept again so the wizard can move on.
		assertFalse(wizard.installer.btnNext.isEnabled());
		edt(wizard.installer.chkAccept::doClick);
		assertTrue(wizard.installer.btnNext.isEnabled());
		edt(wizard.installer.chkAccept::doClick);
		assertFalse(wizard.installer.btnNext.isEnabled());
		edt(wizard.installer.chkAccept::doClick);
		wizard.next();
		assertEquals("Installation type", wizard.card());
		wizard.next();
		assertEquals("Host information", wizard.card());

		// Empty fields are checked in the order host, user, password, one message per press after
		// the notice, and the card stays on Host information.
		assertEquals(Arrays.asList(notice, "You must enter a host name or IP address"), wizard.next());
		edt(() -> wizard.installer.txtHost.setText("127.0.0.1"));
		assertEquals(Arrays.asList(notice, "You must enter a user name"), wizard.next());
		edt(() -> wizard.installer.txtUser.setText(WizardDriver.USER));
		assertEquals(Arrays.asList(notice, "You must enter a password"), wizard.next());
		assertEquals("Host information", wizard.card());
	}

	@Test
	void specialListsTheGroupsAndNeedsOneTicked() throws Exception {
		wizard = new WizardDriver();
		wizard.toInstallationType();
		edt(wizard.installer.rdbtnSpecial::doClick);
		wizard.next();
		// "installtion" is the card's name as the installer spells it.
		assertEquals("Special installtion", wizard.card());

		// clickGroup sends a real mouse press, which JCheckBoxList turns into a toggle, so both
		// groups go from ticked to unticked.
		clickGroup(0);
		clickGroup(1);
		assertFalse(group(0).isSelected() || group(1).isSelected());
		List<String> shown = wizard.next();
		// Index 1 skips the notice.
		assertTrue(shown.get(1).startsWith("At least one selection must be made"), shown.toString());
		assertEquals("Special installtion", wizard.card());

		clickGroup(1);
		assertTrue(group(1).isSelected());
		wizard.next();
		assertEquals("Host information", wizard.card());
	}

	@Test
	void backReturnsCardByCardAndLeavingTheLicenseClearsTheAcceptance() throws Exception {
		wizard = new WizardDriver();
		wizard.toInstallationType();
		assertEquals("Installation type", wizard.card());

		wizard.press(wizard.installer.btnBack);
		assertEquals("License agreement", wizard.card());
		// Back to License agreement keeps the acceptance. Going back past it clears the
		// acceptance, yet Next stays enabled on Welcome text, and Back is disabled on Welcome.
		assertTrue(wizard.installer.chkAccept.isSelected());
		wizard.press(wizard.installer.btnBack);
		assertEquals("Welcome text", wizard.card());
		assertFalse(wizard.installer.chkAccept.isSelected());
		assertTrue(wizard.installer.btnNext.isEnabled());
		wizard.press(wizard.installer.btnBack);
		assertEquals("Welcome", wizard.card());
		assertFalse(wizard.installer.btnBack.isEnabled());
	}

	@Test
	void helpAndTheWelcomeLinksOpenTheirPagesThroughDesktop() throws Exception {
		wizard = new WizardDriver();
		// Help is found by its text; press answers OK to any dialog it raises.
		wizard.press(WizardDriver.find(wizard.installer.frame.getContentPane(), JButton.class, b -> b.getText().equals("Help")));
		int links = 0;
		// Every label listener of either link type gets a synthetic click, and settle answers the
		// dialogs that follow; exactly two such links are expected.
		for (JLabel label : labels(wizard.installer.frame.getContentPane(), new ArrayList<>())) {
			for (MouseListener listener : label.getMouseListeners()) {
				if (listener instanceof HelpLinkListener || listener instanceof HelpLinkMouseListener) {
					links++;
					SwingUtilities.invokeLater(() -> label.dispatchEvent(
							new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
					wizard.settle();
				}
			}
		}
		assertEquals(2, links);
		// With Desktop support, any dialog must be the help error. Without it, no dialog may show.
		if (Desktop.isDesktopSupported()) {
			wizard.dialogs.forEach(text -> assertTrue(text.startsWith("An error occurred when opening help"), text));
		} else {
			assertEquals(new ArrayList<String>(), wizard.dialogs);
		}
	}

	@Test
	void closeExits() throws Exception {
		wizard = new WizardDriver();
		WizardDriver.EXIT.arm();
		SwingUtilities.invokeLater(wizard.installer.btnClose::doClick);
		// The empty invokeAndWait returns only after the queued click has run, so status 0 has
		// been trapped and the frame disposed.
		edt(() -> { });
		assertEquals(Integer.valueOf(0), WizardDriver.EXIT.status);
		assertFalse(wizard.installer.frame.isDisplayable());
	}

	private JCheckBox group(int index) {
		return (JCheckBox) wizard.installer.chkGroupList.getModel().getElementAt(index);
	}

	/**
	 * The press lands 5 pixels inside the cell and at half its height, inside the cell bounds that
	 * JCheckBoxList requires before it toggles.
	 */
	private void clickGroup(int index) throws Exception {
		edt(() -> {
			Rectangle cell = wizard.installer.chkGroupList.getCellBounds(index, index);
			wizard.installer.chkGroupList.dispatchEvent(new MouseEvent(wizard.installer.chkGroupList, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, cell.x + 5, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * Collects JLabels depth-first; it does not look inside a JLabel for more components.
	 */
	private static List<JLabel> labels(Container container, List<JLabel> found) {
		for (Component c : container.getComponents()) {
			if (c instanceof JLabel) {
				found.add((JLabel) c);
			} else if (c instanceof Container) {
				labels((Container) c, found);
			}
		}
		return found;
	}
}
