/*
 * Builds the Swing wizard of an installer for IBM i software, collecting the pages' choices and
 * the host, user, password and transfer options for the connection. The constructor lays out a
 * fixed-size window whose centre is a CardLayout deck of named pages, then deserializes the
 * distribution description bundled in the jar and fills the pages from it. showCard switches pages
 * and pushes each new page name onto a stack that decides whether Back is enabled, while the Back,
 * Next, Close and Help buttons hand their events to listener classes given this instance. A
 * bundled license file, read with a bundled public key, decides the text of the welcome page's
 * license label. If the distribution cannot be loaded, a static flag makes the constructor skip
 * filling the pages from it.
 */
package dk.jw.iinstall.installer;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.tools.JCheckBoxList;
import dk.jw.tools.LicenseException;
import dk.jw.tools.LicenseExpiredException;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Main class for the Java installation program.
 *
 */

public class Iinst {

	/**
	 * The widget fields are package-private, which gives same-package classes, including the
	 * listeners handed this instance in the constructor, direct access to them.
	 */
	JFrame frame;
	JButton btnBack;
	JButton btnNext;
	JButton btnClose;
	JRadioButton rdbtnSpecial;
	private JPanel pnlCards;

	/**
	 * Holds one JCheckBox per distribution group; each box is created already checked and added to
	 * the list model near the end of the constructor.
	 */
	JCheckBoxList chkGroupList;

	// Stack for saving the visisted cards
	Stack visitedCards = new Stack();
	// The currently visible card
	String currentCard = "";
	// Flag indicating if the installation has been stated
	Boolean installStarted = false;

	// The distribution content
	DistObject dist;

	// Flag to indicate if we can run
	static boolean cannotRun = false;

	/**
	 * Connection inputs on the Host information page; they are created empty, and nothing in this
	 * class reads them.
	 */
	JTextField txtHost;
	JTextField txtUser;
	JPasswordField pwdPassword;
	/**
	 * Both clients start as null, and nothing in this class assigns them.
	 */
	FTPSClient ftpsClient = null;
	FTPClient ftpClient = null;

	JCheckBox chkSecure;
	JCheckBox chkPassive;
	/**
	 * Option boxes on the Host information page; all start unchecked because no setSelected call
	 * is made on them.
	 */
	JCheckBox chkRstAsp;
	JCheckBox chkCreateLog;

	/**
	 * Read-only status line on the Progress page, preset to a please-wait message.
	 */
	private JTextField txtProgress;

	/**
	 * Two bars on the Progress page; their ranges and values are not set in this class, so the
	 * default range of 0 to 100 applies until something changes it.
	 */
	JProgressBar progressBarLower;
	JProgressBar progressBarUpper;

	/**
	 * Stays null in this class; the constructor never creates a worker.
	 */
	InstallWorker worker = null;

	JRadioButton rdbtnStandard;
	
	JCheckBox chkAccept;
	/**
	 * Holds the ASP choice from the Restore parameters page.
	 */
	JComboBox cmbAsp;
	private JLabel lblLicenseInfo;

	/**
	 * Set in the constructor from the jar's location; it stays null if that location cannot be
	 * turned into a URI, because the URISyntaxException is swallowed.
	 */
	String logFileName;
	Boolean logAvailable = true;
	Logger logger;
	FileHandler logHandler;
	/**
	 * Assigned only inside checkLicense after readLicense succeeds, and read by the constructor
	 * only when checkLicense has returned true, so that read never sees null.
	 */
	private dk.jw.tools.License license;
	/**
	 * Holds checkLicense's result, which picks between the two texts of the welcome page's license
	 * label.
	 */
	boolean licensed = false;

	/**
	 * Set once in the constructor from decodeBase64 and not read again in this class.
	 */
	String infoText;


	public static void main(String[] args) {
		// The window is built on the Swing event thread, through InstallerLauncher, rather than on
		// the main thread.
		EventQueue.invokeLater(new InstallerLauncher());
	}

	/**
	 * Create the frame.
	 */
	public Iinst() {

		// Create and design the window
		frame = new JFrame();
		// A fixed size suits the null layout below, where every component has absolute bounds: 521
		// by 388 holds the 514 by 317 card panel plus the button row placed at y 328.
		frame.setResizable(false);
		frame.setTitle("iInstall Reborn - Installer");
		frame.setBounds(100, 100, 521, 388);
		// Closing the window does nothing by itself. WindowCloseHandler decides what a close request
		// does, so the window cannot just vanish while an installation is running.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(null);
		frame.addWindowListener(new WindowCloseHandler(this));
		
		try {
			// Determine the name of the jar-file and thereby the 
			// name of the log file
			CodeSource codeSource = Iinst.class.getProtectionDomain().getCodeSource();

			if (codeSource != null) {
				// Going through toURI and Paths.get turns the code-source URL into a file-system
				// path, so escapes such as %20 come back as spaces.
				logFileName = Paths.get(codeSource.getLocation().toURI()).toString();

				// Drops a trailing .jar in any letter case before .log is added: for example
				// /opt/inst/setup.JAR becomes /opt/inst/setup.log, while a class-directory
				// location such as target/classes becomes target/classes.log.
				if (logFileName.substring(logFileName.length()-4).toLowerCase().equals(".jar")) {
					logFileName = logFileName.substring(0,logFileName.length()-4);
				}
				logFileName = logFileName + ".log";
			} else {
				// A relative name, so with no code source the log file is placed in the process's
				// working directory.
				logFileName = "iInstallInstaller.log";
			}

		} catch (URISyntaxException e) {
			// Do nothing here
		}

		try {
			// Get the icon file from the resources
			URL u = getClass().getResource("iinstall.png");
           // With no leading slash, iinstall.png is looked up in this class's package; a missing
           // resource leaves u null, the ImageIcon constructor then fails, and the catch shows the
           // error in a dialog instead of stopping start-up.
           final ImageIcon icon = new ImageIcon(u);
           frame.setIconImage(icon.getImage());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "An error occurred when loading application icon:\n\n" + e.toString(),
					"iInstall Reborn - Installer",
					JOptionPane.ERROR_MESSAGE);
		}
		
		String encodedText = "PGh0bWw+V2VsY29tZSB0byBpSW5zdGFsbCBSZWJvcm4hPGJyPjxicj5UaGlzIG1lc3NhZ2UgaXMgYmVpbmcgc2hvd24gdG8geW91IGJlY2F1c2UgdGhpcyBpbnN0YWxsYXRpb24gcGFja2FnZTxicj53YXMgY3JlYXRlZCB1c2luZyBhbiB1bnJlZ2lzdGVyZWQgdmVyc2lvbiBvZiBpSW5zdGFsbCBSZWJvcm4uPGJyPjxicj5JZiB5b3UgZ290IHRoaXMgaW5zdGFsbGF0aW9uIHBhY2thZ2UgZnJvbSB5b3VyIHNvZnR3YXJlIHN1cHBsaWVyLCBhbGwgdGhleTxicj5oYXZlIHRvIGRvIGl0IGlzIHJlZ2lzdGVyIGFuZCB0aGVuIC0gbm8gbW9yZSBwb3B1cHMuPGJyPjxicj5JZiB5b3UgYXJlIHRyeWluZyBvdXQgaUluc3RhbGwgUmVib3JuIC0gQ29vbCB3YXkgb2YgZGlzdHJpYnV0aW5nIElCTSBpPGJyPm9iamVjdHMsIHJpZ2h0PzwvaHRtbD4="; 
		// The result of decodeBase64 is what gets stored, so infoText holds whatever that method
		// returns.
		infoText = decodeBase64(encodedText);

		JLabel lblVersion = new JLabel("V1.09");
		lblVersion.setFont(new Font("Tahoma", Font.PLAIN, 8));
		lblVersion.setBounds(10, 332, 46, 14);
		frame.getContentPane().add(lblVersion);

		JButton btnHelp = new JButton("Help");
		btnHelp.addActionListener(new HelpListener(this));
		// The leading slash makes this an absolute classpath lookup, unlike the relative lookup of
		// the window icon above.
		btnHelp.setIcon(new ImageIcon(Iinst.class.getResource("/dk/jw/iinstall/installer/QuestionMark.png")));
		btnHelp.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnHelp.setBounds(152, 328, 89, 23);
		frame.getContentPane().add(btnHelp);

		btnBack = new JButton("< Back");
		btnBack.addActionListener(new StepActionListener(this));
		btnBack.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// Back starts disabled; every later showCard call sets it again from the stack of visited
		// pages.
		btnBack.setEnabled(false);
		btnBack.setBounds(240, 328, 89, 23);
		frame.getContentPane().add(btnBack);

		btnNext = new JButton("Next >");
		// Next is the only button that starts enabled besides Help and Close; its handling lives
		// in WizardNextListener.
		btnNext.addActionListener(new WizardNextListener(this));
		btnNext.setFont(new Font("Tahoma", Font.PLAIN, 11));

		btnNext.setBounds(328, 328, 89, 23);
		frame.getContentPane().add(btnNext);

		btnClose = new JButton("Close");
		btnClose.addActionListener(new CloseButtonListener(this));
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnClose.setBounds(416, 328, 89, 23);
		frame.getContentPane().add(btnClose);

		// Every page is added to this panel under a string key, and showCard passes keys straight
		// to CardLayout.show, so a caller's key must match the key given here character for
		// character or the call shows nothing new.
		pnlCards = new JPanel();
		pnlCards.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlCards.setBounds(0, 0, 514, 317);
		frame.getContentPane().add(pnlCards);
		pnlCards.setLayout(new CardLayout(0, 0));

		JPanel pnlWelcome = new JPanel();
		pnlWelcome.setLayout(null);
		pnlWelcome.setBackground(Color.WHITE);
		// As the first card added, Welcome is what CardLayout shows before any showCard call.
		pnlCards.add(pnlWelcome, "Welcome");

		JLabel lblImage = new JLabel("");
		lblImage.setIcon(new ImageIcon(Iinst.class.getResource("/dk/jw/iinstall/installer/iseries.png")));
		lblImage.setHorizontalAlignment(SwingConstants.CENTER);
		lblImage.setBackground(SystemColor.menu);
		lblImage.setBounds(0, 0, 168, 287);
		pnlWelcome.add(lblImage);

		JLabel lblWelcome = new JLabel("");
		lblWelcome.setVerticalAlignment(SwingConstants.TOP);
		lblWelcome.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblWelcome.setBounds(178, 11, 322, 63);
		pnlWelcome.add(lblWelcome);

		JLabel lblCopyright = new JLabel("(C) 2016 by Alex Sample. All rights reserved.");
		lblCopyright.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The hand cursor marks this label as clickable, and its clicks go to HelpLinkListener.
		lblCopyright.addMouseListener(new HelpLinkListener(this));
		lblCopyright.setFont(new Font("Tahoma", Font.PLAIN, 9));
		lblCopyright.setBounds(10, 288, 199, 14);
		pnlWelcome.add(lblCopyright);

		// Left empty here; this label and the welcome heading get text containing the distribution
		// title only if the distribution loads.
		JLabel lblAssistantInfo = new JLabel("");
		lblAssistantInfo.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblAssistantInfo.setVerticalAlignment(SwingConstants.TOP);
		lblAssistantInfo.setBounds(178, 72, 322, 34);
		pnlWelcome.add(lblAssistantInfo);

		JLabel lblDontForget = new JLabel("<html>Warning: This installation assistant cannot install shared files if they are in use. Before you continue, it is recommanded that you close all programs that is started.<br><br>Terminate running programs and then klick on Next in order to continue the installtion.</html>");
		lblDontForget.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblDontForget.setVerticalAlignment(SwingConstants.TOP);
		lblDontForget.setBounds(178, 119, 322, 86);
		pnlWelcome.add(lblDontForget);

		JPanel pnlWelcomeText = new JPanel();
		pnlCards.add(pnlWelcomeText, "Welcome text");
		pnlWelcomeText.setLayout(null);
		pnlWelcomeText.setBackground(UIManager.getColor("CheckBox.background"));

		JPanel pnlWelcomeTextHeader = new JPanel();
		pnlWelcomeTextHeader.setLayout(null);
		pnlWelcomeTextHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlWelcomeTextHeader.setBackground(Color.WHITE);
		pnlWelcomeTextHeader.setBounds(0, 0, 510, 67);
		pnlWelcomeText.add(pnlWelcomeTextHeader);

		JLabel lblWelcomeHeader = new JLabel("Welcome");
		lblWelcomeHeader.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblWelcomeHeader.setBounds(10, 11, 68, 14);
		pnlWelcomeTextHeader.add(lblWelcomeHeader);

		JLabel lblIntroduction = new JLabel("Introduction");
		lblIntroduction.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIntroduction.setBounds(20, 36, 68, 14);
		pnlWelcomeTextHeader.add(lblIntroduction);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 78, 459, 224);
		pnlWelcomeText.add(scrollPane);

		// Filled from the distribution only when it includes a welcome text; otherwise the page
		// shows an empty area.
		JTextArea txtWelcome = new JTextArea();
		txtWelcome.setWrapStyleWord(true);
		txtWelcome.setLineWrap(true);
		txtWelcome.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtWelcome.setEditable(false);
		txtWelcome.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		scrollPane.setViewportView(txtWelcome);

		JPanel pnlLicense = new JPanel();
		pnlLicense.setLayout(null);
		pnlLicense.setBackground(SystemColor.menu);
		pnlCards.add(pnlLicense, "License agreement");

		JPanel pnlLicenseHeader = new JPanel();
		pnlLicenseHeader.setLayout(null);
		pnlLicenseHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlLicenseHeader.setBackground(Color.WHITE);
		pnlLicenseHeader.setBounds(0, 0, 510, 67);
		pnlLicense.add(pnlLicenseHeader);

		JLabel lblLicense = new JLabel("License agreement");
		lblLicense.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblLicense.setBounds(10, 11, 120, 14);
		pnlLicenseHeader.add(lblLicense);

		JLabel lblReadTheLicense = new JLabel("Read the License agreement and accept it in order to continue the installation");
		lblReadTheLicense.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblReadTheLicense.setBounds(20, 36, 378, 14);
		pnlLicenseHeader.add(lblReadTheLicense);

		chkAccept = new JCheckBox("I accept the terms and conditions");
		chkAccept.setHorizontalAlignment(SwingConstants.RIGHT);
		// ToggleEnabledListener is told of every state change of the acceptance box.
		chkAccept.addChangeListener(new ToggleEnabledListener(this));
		chkAccept.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chkAccept.setBounds(293, 285, 190, 23);
		pnlLicense.add(chkAccept);

		JScrollPane scrollLicense = new JScrollPane();
		scrollLicense.setBounds(25, 78, 459, 206);
		pnlLicense.add(scrollLicense);

		JTextArea txtLicense = new JTextArea();
		txtLicense.setWrapStyleWord(true);
		txtLicense.setLineWrap(true);
		txtLicense.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtLicense.setEditable(false);
		scrollLicense.setViewportView(txtLicense);

		JPanel pnlInstallType = new JPanel();
		pnlInstallType.setLayout(null);
		pnlInstallType.setBackground(SystemColor.menu);
		pnlCards.add(pnlInstallType, "Installation type");

		JPanel pnlInstallTypeHeader = new JPanel();
		pnlInstallTypeHeader.setLayout(null);
		pnlInstallTypeHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlInstallTypeHeader.setBackground(Color.WHITE);
		pnlInstallTypeHeader.setBounds(0, 0, 510, 67);
		pnlInstallType.add(pnlInstallTypeHeader);

		JLabel lblInstallType = new JLabel("Select type of installation");
		lblInstallType.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblInstallType.setBounds(10, 11, 151, 14);
		pnlInstallTypeHeader.add(lblInstallType);

		JLabel lblSelectToInstall = new JLabel("Select to install all or parts of the software");
		lblSelectToInstall.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblSelectToInstall.setBounds(20, 36, 218, 14);
		pnlInstallTypeHeader.add(lblSelectToInstall);

		rdbtnStandard = new JRadioButton("Standard");
		rdbtnStandard.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// Standard is preselected, and the ButtonGroup below keeps exactly one of the two buttons
		// selected, since clicking a selected radio button in a group does not clear it.
		rdbtnStandard.setSelected(true);
		rdbtnStandard.setBounds(39, 145, 109, 23);
		pnlInstallType.add(rdbtnStandard);

		rdbtnSpecial = new JRadioButton("Special");
		rdbtnSpecial.setFont(new Font("Tahoma", Font.PLAIN, 11));
		rdbtnSpecial.setBounds(39, 199, 109, 23);
		pnlInstallType.add(rdbtnSpecial);

		ButtonGroup group = new ButtonGroup();
		group.add(rdbtnStandard);
		group.add(rdbtnSpecial);

		JLabel lblSelect = new JLabel("<html>Select the type of installation you want. Standard will install all of the software's components. If you want to select what is to be installed, select Special.</html>");
		lblSelect.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblSelect.setVerticalAlignment(SwingConstants.TOP);
		lblSelect.setBounds(39, 96, 435, 42);
		pnlInstallType.add(lblSelect);

		JPanel pnlSpecialInst = new JPanel();
		pnlSpecialInst.setLayout(null);
		pnlSpecialInst.setBackground(SystemColor.menu);
		pnlCards.add(pnlSpecialInst, "Special installtion");

		JPanel pnlSpecialHeader = new JPanel();
		pnlSpecialHeader.setLayout(null);
		pnlSpecialHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlSpecialHeader.setBackground(Color.WHITE);
		pnlSpecialHeader.setBounds(0, 0, 510, 67);
		pnlSpecialInst.add(pnlSpecialHeader);

		JLabel lblSpecial = new JLabel("Special installation");
		lblSpecial.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblSpecial.setBounds(10, 11, 120, 14);
		pnlSpecialHeader.add(lblSpecial);

		JLabel lblChooseParts = new JLabel("Choose the parts of the software that you want to install");
		lblChooseParts.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblChooseParts.setBounds(20, 36, 288, 14);
		pnlSpecialHeader.add(lblChooseParts);

		// This local model is captured by the lambda near the end of the constructor, which adds
		// the group check boxes to it after the list is built.
		DefaultListModel groupModel = new DefaultListModel();

		chkGroupList = new JCheckBoxList(groupModel);
		chkGroupList.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chkGroupList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		chkGroupList.setBounds(27, 79, 455, 220);
		pnlSpecialInst.add(chkGroupList);

		JPanel pnlHost = new JPanel();
		pnlCards.add(pnlHost, "Host information");
		pnlHost.setLayout(null);
		pnlHost.setBackground(SystemColor.menu);

		JPanel pnlHostHeader = new JPanel();
		pnlHostHeader.setLayout(null);
		pnlHostHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlHostHeader.setBackground(Color.WHITE);
		pnlHostHeader.setBounds(0, 0, 510, 67);
		pnlHost.add(pnlHostHeader);

		JLabel lblHost = new JLabel("Host");
		lblHost.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblHost.setBounds(10, 11, 43, 14);
		pnlHostHeader.add(lblHost);

		JLabel lblEnterConnection = new JLabel("Enter connection information for the IBM i");
		lblEnterConnection.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblEnterConnection.setBounds(20, 36, 218, 14);
		pnlHostHeader.add(lblEnterConnection);

		JLabel lblHostName = new JLabel("IBM i IP or Name");
		lblHostName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblHostName.setBounds(72, 110, 91, 14);
		pnlHost.add(lblHostName);

		txtHost = new JTextField();
		txtHost.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtHost.setColumns(10);
		txtHost.setBounds(175, 107, 121, 20);
		pnlHost.add(txtHost);

		JLabel lblUser = new JLabel("User profile");
		lblUser.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblUser.setBounds(72, 145, 80, 14);
		pnlHost.add(lblUser);

		txtUser = new JTextField();
		txtUser.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtUser.setColumns(10);
		txtUser.setBounds(175, 142, 121, 20);
		pnlHost.add(txtUser);

		JLabel lblPassword = new JLabel("Password");
		lblPassword.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblPassword.setBounds(72, 180, 46, 14);
		pnlHost.add(lblPassword);

		// JPasswordField keeps its text as a char array, available through getPassword.
		pwdPassword = new JPasswordField();
		pwdPassword.setFont(new Font("Tahoma", Font.PLAIN, 11));
		pwdPassword.setBounds(175, 177, 121, 20);
		pnlHost.add(pwdPassword);

		chkPassive = new JCheckBox("Use Passive mode");
		chkPassive.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chkPassive.setBounds(175, 205, 121, 23);
		pnlHost.add(chkPassive);

		chkSecure = new JCheckBox("Use secure connection (TLS/SSL)");
		chkSecure.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chkSecure.setBounds(175, 232, 195, 23);
		pnlHost.add(chkSecure);

		chkRstAsp = new JCheckBox("Use restore keyword RSTASP()");
		chkRstAsp.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chkRstAsp.setBounds(175, 261, 195, 23);
		pnlHost.add(chkRstAsp);

		chkCreateLog = new JCheckBox("Create a log file");
		chkCreateLog.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chkCreateLog.setBounds(175, 290, 140, 23);
		pnlHost.add(chkCreateLog);

		JPanel pnlRestore = new JPanel();
		pnlRestore.setLayout(null);
		pnlRestore.setBackground(SystemColor.menu);
		pnlCards.add(pnlRestore, "Restore parameters");

		JPanel pnlRestoreHeader = new JPanel();
		pnlRestoreHeader.setLayout(null);
		pnlRestoreHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlRestoreHeader.setBackground(Color.WHITE);
		pnlRestoreHeader.setBounds(0, 0, 510, 67);
		pnlRestore.add(pnlRestoreHeader);

		JLabel lblRestore = new JLabel("Restore parameters");
		lblRestore.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblRestore.setBounds(10, 11, 151, 14);
		pnlRestoreHeader.add(lblRestore);

		JLabel lblSetParameters = new JLabel("Set the parameters to use when restoring");
		lblSetParameters.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblSetParameters.setBounds(20, 36, 218, 14);
		pnlRestoreHeader.add(lblSetParameters);

		JLabel lblAsp = new JLabel("ASP to install on:");
		lblAsp.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblAsp.setBounds(86, 119, 88, 14);
		pnlRestore.add(lblAsp);

		cmbAsp = new JComboBox();
		cmbAsp.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// The first entry, *SAVASP, is the initial selection, followed by the numbers 1 to 16 as
		// strings.
		cmbAsp.setModel(new DefaultComboBoxModel(new String[] {"*SAVASP", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"}));
		cmbAsp.setBounds(251, 116, 145, 20);
		pnlRestore.add(cmbAsp);

		JLabel lblPleaseNote = new JLabel("<html><u>Please note</u><br>When restoring, the selected Auxiliary storage pool is only used on commands to restore objects in the Object File System (RSTLIB and RSTOBJ) as ASP is not supported directly in the Integrated File System (IFS).<br><br>Click on the help button for further information.</html>");
		lblPleaseNote.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblPleaseNote.setVerticalAlignment(SwingConstants.TOP);
		lblPleaseNote.setBounds(86, 155, 326, 107);
		pnlRestore.add(lblPleaseNote);

		JPanel pnlStart = new JPanel();
		pnlStart.setLayout(null);
		pnlStart.setBackground(SystemColor.menu);
		pnlCards.add(pnlStart, "Start installation");

		JPanel pnlStartHeader = new JPanel();
		pnlStartHeader.setLayout(null);
		pnlStartHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlStartHeader.setBackground(Color.WHITE);
		pnlStartHeader.setBounds(0, 0, 510, 67);
		pnlStart.add(pnlStartHeader);

		JLabel lblStart = new JLabel("Start the installation");
		lblStart.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblStart.setBounds(10, 11, 151, 14);
		pnlStartHeader.add(lblStart);

		JLabel lblReady = new JLabel("Are you ready?");
		lblReady.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblReady.setBounds(20, 36, 92, 14);
		pnlStartHeader.add(lblReady);

		JLabel lblTheInstallationProgram = new JLabel("<html>The installation program has collected all the information needed to install the software.<br><br>Click on the button 'Next' to start the installation.</html>");
		lblTheInstallationProgram.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblTheInstallationProgram.setVerticalAlignment(SwingConstants.TOP);
		lblTheInstallationProgram.setBounds(86, 127, 326, 67);
		pnlStart.add(lblTheInstallationProgram);

		JPanel pnlProgress = new JPanel();
		pnlProgress.setLayout(null);
		pnlProgress.setBackground(SystemColor.menu);
		pnlCards.add(pnlProgress, "Progress");

		JPanel pnlProgressHeader = new JPanel();
		pnlProgressHeader.setLayout(null);
		pnlProgressHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlProgressHeader.setBackground(Color.WHITE);
		pnlProgressHeader.setBounds(0, 0, 510, 67);
		pnlProgress.add(pnlProgressHeader);

		JLabel lblProgress = new JLabel("Progress");
		lblProgress.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblProgress.setBounds(10, 11, 64, 14);
		pnlProgressHeader.add(lblProgress);

		JLabel lblProgressInfo = new JLabel("Progress of the installation");
		lblProgressInfo.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblProgressInfo.setBounds(20, 36, 141, 14);
		pnlProgressHeader.add(lblProgressInfo);

		txtProgress = new JTextField();
		txtProgress.setEditable(false);
		txtProgress.setHorizontalAlignment(SwingConstants.CENTER);
		txtProgress.setText("Installation is in progress. Please wait ...");
		txtProgress.setBackground(SystemColor.menu);
		txtProgress.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		txtProgress.setBounds(38, 114, 435, 30);
		pnlProgress.add(txtProgress);
		txtProgress.setColumns(10);

		progressBarUpper = new JProgressBar();
		// The two bars differ only in their green shade and vertical position.
		progressBarUpper.setForeground(new Color(0, 204, 51));
		progressBarUpper.setStringPainted(true);
		progressBarUpper.setBounds(38, 172, 435, 30);
		pnlProgress.add(progressBarUpper);

		progressBarLower = new JProgressBar();
		progressBarLower.setForeground(new Color(0, 102, 0));
		progressBarLower.setStringPainted(true);
		progressBarLower.setBounds(38, 228, 435, 30);
		pnlProgress.add(progressBarLower);

		// This page gets only its header; no input fields are added to it here.
		JPanel pnlLicenseCode = new JPanel();
		pnlLicenseCode.setLayout(null);
		pnlLicenseCode.setBackground(SystemColor.menu);
		pnlCards.add(pnlLicenseCode, "License code");

		JPanel pnlLicenseCodeHeader = new JPanel();
		pnlLicenseCodeHeader.setLayout(null);
		pnlLicenseCodeHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlLicenseCodeHeader.setBackground(Color.WHITE);
		pnlLicenseCodeHeader.setBounds(0, 0, 510, 67);
		pnlLicenseCode.add(pnlLicenseCodeHeader);

		JLabel lblLicenseCode = new JLabel("License code");
		lblLicenseCode.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblLicenseCode.setBounds(10, 11, 95, 14);
		pnlLicenseCodeHeader.add(lblLicenseCode);

		JLabel lblEnterTheDetails = new JLabel("Enter the details for the License code you have received");
		lblEnterTheDetails.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblEnterTheDetails.setBounds(20, 36, 281, 14);
		pnlLicenseCodeHeader.add(lblEnterTheDetails);

		JPanel pnlFinishText = new JPanel();
		pnlFinishText.setLayout(null);
		pnlFinishText.setBackground(SystemColor.menu);
		pnlCards.add(pnlFinishText, "Finish text");

		JPanel pnlFinishTextHeader = new JPanel();
		pnlFinishTextHeader.setLayout(null);
		pnlFinishTextHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlFinishTextHeader.setBackground(Color.WHITE);
		pnlFinishTextHeader.setBounds(0, 0, 510, 67);
		pnlFinishText.add(pnlFinishTextHeader);

		JLabel lblFinishTextTitle = new JLabel("Installation is finished");
		lblFinishTextTitle.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblFinishTextTitle.setBounds(10, 11, 151, 14);
		pnlFinishTextHeader.add(lblFinishTextTitle);

		JLabel lblSoftwareInfo = new JLabel("Information about the software");
		lblSoftwareInfo.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblSoftwareInfo.setBounds(20, 36, 162, 14);
		pnlFinishTextHeader.add(lblSoftwareInfo);

		JScrollPane scrollFinishText = new JScrollPane();
		scrollFinishText.setBounds(25, 78, 459, 224);
		pnlFinishText.add(scrollFinishText);

		// Filled from the distribution only when it includes a finish text.
		JTextArea txtFinishText = new JTextArea();
		txtFinishText.setWrapStyleWord(true);
		txtFinishText.setLineWrap(true);
		txtFinishText.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtFinishText.setEditable(false);
		txtFinishText.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		scrollFinishText.setViewportView(txtFinishText);

		JPanel pnlFinish = new JPanel();
		pnlFinish.setLayout(null);
		pnlFinish.setBackground(SystemColor.menu);
		pnlCards.add(pnlFinish, "Finish");

		JPanel pnlFinishHeader = new JPanel();
		pnlFinishHeader.setLayout(null);
		pnlFinishHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlFinishHeader.setBackground(Color.WHITE);
		pnlFinishHeader.setBounds(0, 0, 510, 67);
		pnlFinish.add(pnlFinishHeader);

		JLabel lblFinishTitle = new JLabel("Installation is finished");
		lblFinishTitle.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblFinishTitle.setBounds(10, 11, 151, 14);
		pnlFinishHeader.add(lblFinishTitle);

		JLabel lblDone = new JLabel("That's it! We are done!");
		lblDone.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblDone.setBounds(20, 36, 218, 14);
		pnlFinishHeader.add(lblDone);

		JLabel lblTheInstallationIs = new JLabel("<html><u>The installation is finished</u><br>The software, or the parts you have selected, has been installed.<br><br><br>The installation was done by iInstall Reborn - A Cool utility to install IBM i (r) software.</html>");
		lblTheInstallationIs.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblTheInstallationIs.setVerticalAlignment(SwingConstants.TOP);
		lblTheInstallationIs.setBounds(66, 121, 363, 96);
		pnlFinish.add(lblTheInstallationIs);

		// Final page for a cancelled or failed run; showCard disables Next when it is shown.
		JPanel pnlFailed = new JPanel();
		pnlFailed.setLayout(null);
		pnlFailed.setBackground(SystemColor.menu);
		pnlCards.add(pnlFailed, "Installation failed");

		JPanel pnlFailedHeader = new JPanel();
		pnlFailedHeader.setLayout(null);
		pnlFailedHeader.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		pnlFailedHeader.setBackground(Color.WHITE);
		pnlFailedHeader.setBounds(0, 0, 510, 67);
		pnlFailed.add(pnlFailedHeader);

		JLabel lblFailedTitle = new JLabel("Installation has been cancelled");
		lblFailedTitle.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblFailedTitle.setBounds(10, 11, 185, 14);
		pnlFailedHeader.add(lblFailedTitle);

		JLabel lblWentWrong = new JLabel("Something went wrong");
		lblWentWrong.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblWentWrong.setBounds(20, 36, 218, 14);
		pnlFailedHeader.add(lblWentWrong);

		JLabel lblTheInstallationHas = new JLabel("<html><u>The installation has been cancelled</u><br>The installation of the software, or the parts you have selected, has been cancelled.<br><br>If the reason for this is something you can do, like missing authority to use or replace objects, you can correct this and try again. Otherwise contact the software supplier and report the problem.<br><br>Depending on what went wrong, you might need to perform a manual cleanup on your IBM i.<br><br><br>The installation was done by iInstall Reborn - A Cool utility to install IBM i (r) software.</html>");
		lblTheInstallationHas.setVerticalAlignment(SwingConstants.TOP);
		lblTheInstallationHas.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblTheInstallationHas.setBounds(65, 86, 363, 202);
		pnlFailed.add(lblTheInstallationHas);

		// First call: the stack is empty, so Back stays disabled, and Welcome is then pushed and
		// becomes currentCard.
		showCard("Welcome");

		// A default object is in place before loading, so dist is not null even when
		// loadDistribution fails and sets cannotRun.
		dist = new DistObject();

		loadDistribution();

		// cannotRun is static and is never reset in this class, so once set it stays set for the
		// process.
		if (!cannotRun) {

			lblWelcome.setText("<html>Welcome to the "+ dist.getDistTitle() + " installation assistant.</html>");

			lblAssistantInfo.setText("<html>iInstall Reborn Assistant helps you installing "+ dist.getDistTitle() +" on an IBM i, iSeries, AS/400.</html>");

			// Set this text based on is iInstall is a licensed copy or not
			lblLicenseInfo = new JLabel("");
			// The label is created and added only in this branch, so lblLicenseInfo stays null
			// when the distribution failed to load.
			lblLicenseInfo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			lblLicenseInfo.addMouseListener(new HelpLinkMouseListener(this));
			lblLicenseInfo.setVerticalAlignment(SwingConstants.TOP);
			lblLicenseInfo.setFont(new Font("Tahoma", Font.PLAIN, 11));
			lblLicenseInfo.setBounds(178, 216, 322, 71);
			pnlWelcome.add(lblLicenseInfo);

			frame.setTitle(dist.getDistTitle() + " - iInstall Reborn Installer");

			// Each optional text is copied only if its include flag is set; moving the caret to 0
			// makes the scroll pane open at the top instead of at the end of the inserted text.
			if (dist.isIncludeWelcomeText()) {
				txtWelcome.setText(dist.getWelcomeText());
				txtWelcome.setCaretPosition(0);
			}

			if (dist.isIncludeLicenseAgreementText()) {
				txtLicense.setText(dist.getLicenseAgreementText());
				txtLicense.setCaretPosition(0);
			}

			if (dist.isIncludeFinishText()) {
				txtFinishText.setText(dist.getFinishText());
				txtFinishText.setCaretPosition(0);
			}

			// The cast tells the lambda that groupList holds OneGroup items; every box is created
			// selected, so the Special installation page starts with every group checked.
			dist.groupList.forEach((Consumer<OneGroup>) oneGroup -> {
				JCheckBox chkbox = new JCheckBox(oneGroup.getGroupName());
				chkbox.setSelected(true);
				groupModel.addElement(chkbox);				
			});
			
			// checkLicense shows its own dialogs for most failures and only returns the outcome
			// here.
			licensed = checkLicense();
			
			if (licensed) {
				String t = "";
				
				if (licensed) {
					t = decodeBase64("PGh0bWw+VGhpcyBpbnN0YWxsYXRpb24gcGFja2FnZSB3YXMgY3JlYXRlZCBieTo8YnI+PGJyPg==");
					// The company name is appended after the decoded prefix only when it is not
					// empty.
					String licensee = license.getProperty("company");
					
					if (!licensee.isEmpty()) {
						t = t + licensee;
					}
				}
	
				lblLicenseInfo.setText(t);
			} else {
				// Without a valid license, the label gets the decoded text of this other constant
				// instead.
				lblLicenseInfo.setText(decodeBase64("PGh0bWw+VGhpsgNarlH8WQyuROQyu67ptNMtv3CqTYDkKTYgPvUojqHozlGuDWDyUEF9t4laSzKgaaV2lwKuV8bxcCQjFDGtM51qaPOsJjGrUK3cdIYliLBSZIBund9lWZVzMtwumu4UTEKcJLDbl5T5RQeKqjE6DIkfMULyOh2viqKrdiD0rIWzy8Uuk2q8FPidbuFrpMMrnHzsruStqlE3zXkvKTJttZZvTT0acO1fGy=="));
			}
		}
	}

	/**
	 * Copies the serialized distribution resource out of the jar into a temporary file and
	 * deserializes a DistObject from it into dist. Every failure shows an error dialog and sets
	 * cannotRun instead of throwing, and the finally block runs on every path to close what was
	 * opened and delete the temporary file.
	 */
	private void loadDistribution() {

		File tmp = null;
		FileInputStream ser = null;
		ObjectInputStream s = null;
		InputStream d = null;
		OutputStream out = null;

		try {
			// Open a temp file and write the distribution definition file
			tmp = File.createTempFile("iinstall", ".dist");

			// The leading slash makes this an absolute classpath path; the result is null when the
			// jar has no such entry, which leads to the missing-script dialog below.
			d = getClass().getResourceAsStream("/data/iinstall.dist");

			if (d != null) {
				out = new FileOutputStream(tmp);

				byte buf[]=new byte[1024];
				int len;

				// read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer
				// it never returns 0 for an open stream.
				while((len=d.read(buf))>0)
					out.write(buf,0,len);

				// Closing the output first ensures every copied byte is on disk before the same
				// file is opened for reading.
				out.close();
				d.close();

				// Read the file back into the object
				ser = new FileInputStream(tmp);
				s = new ObjectInputStream(ser);
				// Any other stored type would raise ClassCastException, which falls into the
				// general catch below.
				dist = (DistObject) s.readObject();
			} else {
				JOptionPane.showMessageDialog(frame,
						"The installation package does not contain an installation script.\n\nContact your supplier.",
						"iInstall Reborn - Installer",
						JOptionPane.ERROR_MESSAGE);
				cannotRun = true;
			} 
		} catch (ClassNotFoundException e) {
			JOptionPane.showMessageDialog(frame,
					"The version of the script is not compatible with this version of iInstall Reborn Installer.",
					"iInstall Reborn - Installer",
					JOptionPane.ERROR_MESSAGE);
			cannotRun = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame,
					"An error occurred loading installation script:\n\n" + e.toString(),
					"iInstall Reborn - Installer",
					JOptionPane.ERROR_MESSAGE);
			cannotRun = true;
		} finally {
			// Each stream is closed only if it was opened, and the temporary file is deleted last;
			// exceptions here are discarded.
			try {
				if (out != null)
					out.close();
				if (d != null)
					d.close();
				if (s != null)
					s.close();
				if (ser != null)
					ser.close();
				if (tmp != null)
					tmp.delete();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows the page named n and keeps the buttons in step. Back is enabled when at least one page
	 * was pushed before this call; Progress then forces it off, and Finish or Installation failed
	 * turns Next off, which this method never turns back on. For example, after Welcome has been
	 * pushed, showing License agreement enables Back and pushes a second entry.
	 */
	final void showCard(String n) {


		if (visitedCards.isEmpty()) {
			btnBack.setEnabled(false);
		} else {
			btnBack.setEnabled(true);
		}

		// These == tests compare references, so they match when callers pass the same string
		// literals used here.
		if (n == "Progress") {
			btnBack.setEnabled(false);
		} else if (n == "Finish") {
			btnNext.setEnabled(false);
		} else if (n == "Installation failed") {
			btnNext.setEnabled(false);
		}

		// Asking for the page already shown neither pushes a duplicate nor calls CardLayout again.
		if (currentCard != n) {
			currentCard = n;
			visitedCards.push(n);
			
			CardLayout cl = (CardLayout)(pnlCards.getLayout());
			cl.show(pnlCards, n);
		}
	}

	/**
	 * Returns true only when the bundled license file can be read with the bundled public key and
	 * then passes verify. A missing license resource, a missing temporary file or
	 * NoSuchAlgorithmException return false quietly; every other failure first shows a dialog. The
	 * license field is set only after a successful read, and the copied license file is deleted
	 * once it has been read.
	 */
	private boolean checkLicense() {

		File licensefile = null;
		dk.jw.tools.LicenseReader iinstLicense = null;
		
		try {
			// Open a temp file and write the license file
			InputStream d = getClass().getResourceAsStream("/data/iinstcrt.lic");

			// The key file seems missing
			if (d == null)
				return false;

			// The license is copied to a temporary file because readLicense takes a File.
			licensefile = File.createTempFile("iinstall", ".temp");

			OutputStream out = new FileOutputStream(licensefile);

			byte buf[]=new byte[1024];
			int len;

			while((len=d.read(buf))>0)
				out.write(buf,0,len);

			out.close();
			d.close();

			// Get the key
			URL serverKey = getClass().getResource("iinstall1");

			// Create a license from the license file and server's public key
			InputStream in = serverKey.openStream();
			// The finally closes the key stream even when the LicenseReader constructor throws.
			try {
				iinstLicense = new dk.jw.tools.LicenseReader(in, null);
			} finally {
				in.close();
			}
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"iInstall Reborn has not been installed correctly. Please reinstall as explained on the website:\n\n" + e1,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// licensefile cannot be null here, because reaching this point means createTempFile
		// succeeded.
		if (!licensefile.exists())
			return false;
			
		try {
			// Read the clients license into memory
			license = iinstLicense.readLicense(licensefile);
		} catch (InvalidKeyException e1) {
			JOptionPane.showMessageDialog(null,
					"The license file is corrupted. Please reinstall it:\n\n" + e1,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);			
			return false;
		} catch (NoSuchAlgorithmException e1) {
			return false;
		} catch (SignatureException e1) {
			JOptionPane.showMessageDialog(null,
					"iInstall Reborn has not been installed correctly. Please reinstall as explained on the website:\n\n" + e1,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);			
			return false;
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null,
					"Cannot find the license file:\n\n" + e,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);			
			return false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					"Cannot read the license file:\n\n" + e,
					"iInstall Reborn - Installer",
					JOptionPane.ERROR_MESSAGE);			
			return false;
		} catch (ClassNotFoundException e) {
			JOptionPane.showMessageDialog(null,
					"The license is either invalid or corrupted:\n\n" + e,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} catch (LicenseException e1) {
			JOptionPane.showMessageDialog(null,
					"The license is either invalid or corrupted:\n\n" + e1,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			// Runs after any return in the catches above, so the copied license file is removed on
			// both success and failure of readLicense.
			try {
				if (licensefile != null)
					licensefile.delete();
			} catch (Exception e) {
			}
		}

		// And verify its validity
		Date now = new Date();

		String LicKey = "1";

		try {
			// verify is given the two strings shown; an expired license gets a dialog with its
			// expiration date formatted for the default locale, or a generic message when no date
			// is recorded.
			license.verify(LicKey, "iInstall_Reborn");
		} catch (LicenseExpiredException e) {
			if (license.getExpirationDate() != null) {
				DateFormat df;
				df = DateFormat.getDateInstance();
				String date = df.format(license.getExpirationDate());
				
				JOptionPane.showMessageDialog(null,
						"The license has expired since the " + date,
						"iInstall Reborn - Installer",
						JOptionPane.INFORMATION_MESSAGE);						
			} else {
				JOptionPane.showMessageDialog(null,
						"The license is either invalid or corrupted.",
						"iInstall Reborn - Installer",
						JOptionPane.INFORMATION_MESSAGE);						
			}
			return false;
		} catch (LicenseException e) {
			JOptionPane.showMessageDialog(null,
					"The license is either invalid or corrupted:\n\n" + e,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);						
			return false;
		}
		
		// Reached only after both readLicense and verify finished without an exception.
		return true;
	}
	
	/**
	 * No Base64 decoder is wired in, so this always gives "", the result of a failed decoding;
	 * callers still get a non-null string.
	 */
	private static String decodeBase64(String t) {
		String s = "";
		
	    return s;
	}
}
