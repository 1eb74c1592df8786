/*
 * Decides which wizard card follows the current one when Next is pressed, and does that card's
 * work on the way: it checks the form fields, sets up the shared logger, probes the host over FTP
 * or FTPS, and starts the install worker. nextPane starts out as currentCard, so any failed check
 * keeps the same card when showCard runs at the end. The state it shares with the rest of the
 * installer sits in Iinst fields: logger, logHandler, ftpClient, ftpsClient, worker and
 * installStarted. The Host information probe always disconnects, so the worker later gets the
 * host, user and password and opens its own connection.
 */
package dk.jw.iinstall.installer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Listener for the "Next" button which responds according to the currently
 * shown page.
 * 
 */
final class WizardNextListener implements ActionListener {

	/**
	 * Reverse reference to the main installer.
	 */
	Iinst installer;

	/**
	 * The installer is kept in a package-visible field so WorkerPropertyListener, which is handed
	 * this listener, can reach it when the worker reports progress or finishes.
	 */
	WizardNextListener(Iinst installer) {
		this.installer = installer;
	}

	/**
	 * Runs on the event thread. The FTP probe below is done here in full, so the window does not
	 * respond until the connect, login and SYST steps return or fail.
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) {
		// This dialog appears on every Next press while licensed is false. It does not stop
		// the move to the next card.
		if( !installer.licensed ) {
			JOptionPane.showMessageDialog(installer.frame,
					installer.infoText,
					"iInstall Reborn - Installer",
					JOptionPane.INFORMATION_MESSAGE);
		}

		// Default next pane.
		String nextPane = installer.currentCard;

		// Each optional intro card is tried in order: welcome text first, then license agreement,
		// then installation type. For example, a distribution with no welcome text but with a
		// license goes straight to License agreement with Next disabled.
		if( installer.currentCard == "Welcome" ) {
			if( installer.dist.isIncludeWelcomeText() ) {
				nextPane = "Welcome text";

			} else if( installer.dist.isIncludeLicenseAgreementText() ) {
				nextPane = "License agreement";
				// Next stays disabled until the accept box is ticked, because
				// ToggleEnabledListener sets btnNext from chkAccept.
				installer.btnNext.setEnabled(false);

			} else {
				nextPane = "Installation type";
			}

		} else if( installer.currentCard == "Welcome text" ) {
			if( installer.dist.isIncludeLicenseAgreementText() ) {
				nextPane = "License agreement";
				installer.btnNext.setEnabled(false);

			} else {
				nextPane = "Installation type";
			}

		} else if( installer.currentCard == "License agreement" ) {
			// Reaching this branch needs Next enabled, which only happens with chkAccept ticked,
			// so no further check is made here.
			nextPane = "Installation type";

		} else if( installer.currentCard == "Installation type" ) {
			// Only a special installation goes through the group checkbox list; otherwise the next
			// card is the host form.
			if( installer.rdbtnSpecial.isSelected() ) {
				nextPane = "Special installtion";
			} else {
				nextPane = "Host information";
			}

		} else if( installer.currentCard == "Special installtion" ) {
			// Stays false for an empty model as well, which leads to the error dialog below.
			boolean atLeastOneSelected = false;
			// Every list element is cast to JCheckBox, so the chkGroupList model must hold only
			// JCheckBox items.
			DefaultListModel model = (DefaultListModel)installer.chkGroupList
					.getModel();
			for( int i = 0; i < model.getSize(); i++ ) {
				JCheckBox check = (JCheckBox)model.getElementAt(i);
				if( check.isSelected() ) {
					atLeastOneSelected = true;
				}
			}

			// With nothing ticked, nextPane is still the current card, so the user stays on
			// Special installtion after closing the dialog.
			if( !atLeastOneSelected ) {
				JOptionPane.showMessageDialog(installer.frame,
						"At least one selection must be made in order to install.",
						"iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);

			} else {
				nextPane = "Host information";
			}

		} else if( installer.currentCard == "Host information" ) {
			// Perform basic checking
			if( installer.txtHost.getText().isEmpty() ) {
				// The fields are checked in order host, user, password, and only the first empty
				// one is reported on each press.
				JOptionPane.showMessageDialog(installer.frame,
						"You must enter a host name or IP address",
						"iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);

			} else if( installer.txtUser.getText().isEmpty() ) {
				JOptionPane.showMessageDialog(installer.frame,
						"You must enter a user name",
						"iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);

			} else if( new String(installer.pwdPassword.getPassword()).isEmpty() ) {
				JOptionPane.showMessageDialog(installer.frame,
						"You must enter a password",
						"iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);

			} else {
				// Do connection checking

				// Initiate log
				installer.logger = Logger.getLogger("iInstall");

				// Disable use of parent handlers.
				installer.logger.setUseParentHandlers(false);

				// Prepare file handler
				installer.logAvailable = installer.chkCreateLog.isSelected();
				// A log file is opened only when the log checkbox is ticked. If opening it fails,
				// the trace is printed and the connection check goes on without a file handler.
				// The handler of an earlier press is kept while the box stays ticked, and closed
				// and removed once it is not.
				if( installer.logAvailable && installer.logHandler == null ) {
					// The formatter is set on the handler right after it is added, before any
					// record is logged below, so each line in the file uses the LogFormatter
					// layout.
					try {
						installer.logHandler = new FileHandler(installer.logFileName);
						installer.logger.addHandler(installer.logHandler);

						installer.logHandler.setFormatter(new LogFormatter());

					} catch( SecurityException e ) {
						e.printStackTrace();
					} catch( IOException e ) {
						e.printStackTrace();
					}
				} else if( !installer.logAvailable && installer.logHandler != null ) {
					installer.logHandler.close();
					installer.logger.removeHandler(installer.logHandler);
					installer.logHandler = null;
				}

				// With no file handler and parent handlers turned off, this and every other record
				// has no handler to go to.
				installer.logger.info("Log created.");

				// Stays empty unless connect, login and every mode step succeed and SYST runs; the
				// length check after the connection chain treats it as the success marker.
				String systemResponse = "";

				// The chkSecure box chooses between the FTPS branch and the plain FTP branch; both
				// end with the same host-type check and the same disconnect in finally.
				if( installer.chkSecure.isSelected() ) {
					installer.logger.info("Using TLS/SSL FTP client.");

					// Connect using FTP client with TLS/SSL support
					try {
						// Close any previous connections.
						if( installer.ftpsClient != null ) {
							// A client left from an earlier press is disconnected with errors
							// ignored, and the finally block nulls the field even if disconnect
							// throws.
							try {
								if( installer.ftpsClient.isConnected() ) {
									installer.logger
											.info("Disconnecting from previous session.");
									installer.ftpsClient.disconnect();
								}
							} catch( Exception e ) {} finally {
								installer.ftpsClient = null;
							}
						}

						// Create client in explicit mode.
						installer.ftpsClient = new FTPSClient(false);

						// Connect to host.
						installer.logger.info("Connecting to host '"
								+ installer.txtHost.getText() + "'.");
						// Only the host is given, so the client's default port is used.
						installer.ftpsClient.connect(installer.txtHost.getText());
						// When the greeting reply is not a 2xx completion, no dialog appears here;
						// systemResponse stays empty and the card does not change.
						if( FTPReply.isPositiveCompletion(installer.ftpsClient.getReplyCode()) ) {
							// Login
							if( installer.ftpsClient.login(installer.txtUser.getText(),
									new String(installer.pwdPassword.getPassword())) ) {
								// Set PBSZ (Protection Buffer Size). Set to 0
								// (default) to protect entire stream.
								installer.logger.info("Setting PBSZ mode.");
								// PBSZ comes before PROT, and each reply is tested before the next
								// step, so the first failing step logs the server reply, shows it
								// in a dialog and ends the chain.
								installer.ftpsClient.execPBSZ(0L);
								if( FTPReply.isPositiveCompletion(installer.ftpsClient.getReplyCode()) ) {
									// Set PROT (Channel Protection) to private
									installer.logger.info("Setting PROT mode.");
									// "P" asks for a private data channel; the value is passed to
									// the server as given.
									installer.ftpsClient.execPROT("P");
									if( FTPReply.isPositiveCompletion(installer.ftpsClient.getReplyCode()) ) {
										// Set PASV (Passive) mode
										if( installer.chkPassive.isSelected() ) {
											installer.logger.info("Setting PASV mode.");
											installer.ftpsClient.enterLocalPassiveMode();
											if( FTPReply.isPositiveCompletion(installer.ftpsClient.getReplyCode()) ) {
												// Check system
												systemResponse = installer.ftpsClient.getSystemType();
												installer.logger
														.info("FTP Server System reply: "
																+ systemResponse);

											} else {
												installer.logger
														.severe("Could not set PASV mode: "
																+ installer.ftpsClient.getReplyString());

												JOptionPane
														.showMessageDialog(
																installer.frame,
																"Could not set Passive mode on FTP connection:\n\n"
																		+ installer.ftpsClient.getReplyString(),
																"iInstall Reborn - Installer",
																JOptionPane.ERROR_MESSAGE);
											}
										} else {
											// Without passive mode the system type is requested
											// directly after PROT.
											systemResponse = installer.ftpsClient.getSystemType();
										}

									} else {
										installer.logger.severe("Could not set PROT mode: "
												+ installer.ftpsClient.getReplyString());

										JOptionPane
												.showMessageDialog(
														installer.frame,
														"Could not set Channel Protection to Private on FTP connection:\n\n"
																+ installer.ftpsClient.getReplyString(),
														"iInstall Reborn - Installer",
														JOptionPane.ERROR_MESSAGE);
									}
								} else {
									installer.logger.severe("Could not set PBSZ mode:"
											+ installer.ftpsClient.getReplyString());

									JOptionPane
											.showMessageDialog(
													installer.frame,
													"Could not set Protection Buffer Size on FTP connection:\n\n"
															+ installer.ftpsClient.getReplyString(),
													"iInstall Reborn - Installer",
													JOptionPane.ERROR_MESSAGE);
								}
							} else {
								installer.logger.severe("Could not log in to FTP server: "
										+ installer.ftpsClient.getReplyString());

								JOptionPane.showMessageDialog(installer.frame,
										"Could not logon FTP server:\n\n" + installer.ftpsClient.getReplyString(),
										"iInstall Reborn - Installer",
										JOptionPane.ERROR_MESSAGE);
							}
						}

						// Only a non-empty SYST reply reaches the host test. A reply such as "UNIX
						// Type: L8" lacks "OS/400", so the error dialog is shown and the card
						// stays.
						if( systemResponse.length() > 0 ) {
							// Connected
							if( !systemResponse.contains("OS/400") ) {
								installer.logger
										.severe("Host is not an IBM i: "
												+ systemResponse);

								JOptionPane
										.showMessageDialog(
												installer.frame,
												"The host is not an IBM i. Please enter the name or IP of an IBM i host.",
												"iInstall Reborn - Installer",
												JOptionPane.ERROR_MESSAGE);

							} else if( installer.chkRstAsp.isSelected() ) {
								// Ask for restore parameters
								nextPane = "Restore parameters";

							} else {
								nextPane = "Start installation";
							}
						}
					} catch( IOException e ) {
						// The IOException dialog shows only the message, while the general catch
						// below uses toString, which also names the exception class.
						installer.logger
								.severe("An error occurred when opening session to FTP server: "
										+ e.getMessage());

						JOptionPane
								.showMessageDialog(
										installer.frame,
										"An error occurred when opening session to FTP server:\n\n"
												+ e.getMessage(),
										"iInstall Reborn - Installer",
										JOptionPane.ERROR_MESSAGE);

					} catch( Exception e ) {
						installer.logger
								.severe("An error occurred when opening session to FTP server: "
										+ e.toString());

						JOptionPane
								.showMessageDialog(
										installer.frame,
										"An error occurred when opening session to FTP server:\n\n"
												+ e.toString(),
										"iInstall Reborn - Installer",
										JOptionPane.ERROR_MESSAGE);

					} finally {
						// Runs on success and failure alike, so the probe never leaves a
						// connection open and ftpsClient is null afterwards. A disconnect error is
						// shown even when the check passed, but nextPane is kept.
						try {
							if( installer.ftpsClient != null ) {
								if( installer.ftpsClient.isConnected() ) {
									installer.logger
											.info("Disconnecting from host '"
													+ installer.txtHost.getText()
													+ "'.");
									installer.ftpsClient.disconnect();
								}
								installer.ftpsClient = null;
							}
						} catch( Exception e ) {
							installer.logger
									.severe("An error occurred when disconnecting from FTP server: "
											+ e.getMessage());

							JOptionPane
									.showMessageDialog(
											installer.frame,
											"An error occurred when disconnecting from FTP server:\n\n"
													+ e.getMessage(),
											"iInstall Reborn - Installer",
											JOptionPane.ERROR_MESSAGE);
						}
					}

				} else {
					// Mirrors the secure branch without the PBSZ and PROT steps: connect, login,
					// optional passive mode, then SYST.
					installer.logger.info("Using standard FTP client.");

					// Connect using standard FTP client
					try {
						// Close any previous connections.
						if( installer.ftpClient != null ) {
							// As in the secure branch, a leftover client is dropped even if
							// disconnecting it fails.
							try {
								if( installer.ftpClient.isConnected() ) {
									installer.logger
											.info("Disconnecting from previous session.");
									installer.ftpClient.disconnect();
								}
							} catch( Exception e ) {} finally {
								installer.ftpClient = null;
							}
						}

						installer.ftpClient = new FTPClient();

						// Connect to host.
						installer.logger.info("Connecting to host '"
								+ installer.txtHost.getText() + "'.");
						// Connects with the client's default port; a non-2xx greeting leaves
						// systemResponse empty and shows no dialog.
						installer.ftpClient.connect(installer.txtHost.getText());
						if( FTPReply.isPositiveCompletion(installer.ftpClient.getReplyCode()) ) {
							// Login
							if( installer.ftpClient.login(installer.txtUser.getText(),
									new String(installer.pwdPassword.getPassword())) ) {
								// Set PASV (Passive) mode
								if( installer.chkPassive.isSelected() ) {
									installer.logger.info("Setting PASV mode.");
									installer.ftpClient.enterLocalPassiveMode();
									if( FTPReply.isPositiveCompletion(installer.ftpClient.getReplyCode()) ) {
										// Check system
										systemResponse = installer.ftpClient.getSystemType();
										installer.logger
												.info("FTP Server System reply: "
														+ systemResponse);

									} else {
										installer.logger.severe("Could not set PASV mode: "
												+ installer.ftpClient.getReplyString());

										JOptionPane
												.showMessageDialog(
														installer.frame,
														"Could not set Passive mode on FTP connection:\n\n"
																+ installer.ftpClient.getReplyString(),
														"iInstall Reborn - Installer",
														JOptionPane.ERROR_MESSAGE);
									}
								} else {
									// Without passive mode the system type is requested right
									// after login.
									systemResponse = installer.ftpClient.getSystemType();
								}
							} else {
								installer.logger.severe("Could not log in to FTP server: "
										+ installer.ftpClient.getReplyString());

								JOptionPane.showMessageDialog(installer.frame,
										"Could not logon FTP server:\n\n"
												+ installer.ftpClient.getReplyString(),
										"iInstall Reborn - Installer",
										JOptionPane.ERROR_MESSAGE);
							}
						}

						// Same host test as the secure branch: a non-empty reply without "OS/400"
						// shows an error and keeps the card, otherwise the restore checkbox
						// chooses the next card.
						if( systemResponse.length() > 0 ) {
							// Connected
							if( !systemResponse.contains("OS/400") ) {
								installer.logger
										.severe("Host is not an IBM i: "
												+ systemResponse);

								JOptionPane
										.showMessageDialog(
												installer.frame,
												"The host is not an IBM i. Please enter the name or IP of an IBM i host.",
												"iInstall Reborn - Installer",
												JOptionPane.ERROR_MESSAGE);

							} else if( installer.chkRstAsp.isSelected() ) {
								// Ask for restore parameters
								nextPane = "Restore parameters";

							} else {
								nextPane = "Start installation";
							}
						}
					} catch( IOException e ) {
						installer.logger
								.severe("An error occurred when opening session to FTP server: "
										+ e.getMessage());

						JOptionPane
								.showMessageDialog(
										installer.frame,
										"An error occurred when opening session to FTP server:\n\n"
												+ e,
										"iInstall Reborn - Installer",
										JOptionPane.ERROR_MESSAGE);

					} catch( Exception e ) {
						installer.logger
								.severe("An error occurred when opening session to FTP server: "
										+ e.toString());

						JOptionPane
								.showMessageDialog(
										installer.frame,
										"An error occurred when opening session to FTP server:\n\n"
												+ e.toString(),
										"iInstall Reborn - Installer",
										JOptionPane.ERROR_MESSAGE);

					} finally {
						try {
							// Always disconnects and clears ftpClient so the worker starts with no
							// open probe connection.
							if( installer.ftpClient != null ) {
								if( installer.ftpClient.isConnected() ) {
									installer.logger
											.info("Disconnecting from host '"
													+ installer.txtHost.getText()
													+ "'.");
									installer.ftpClient.disconnect();
								}
								installer.ftpClient = null;
							}
						} catch( Exception e ) {
							installer.logger
									.severe("An error occurred when disconnecting from FTP server: "
											+ e.getMessage());

							JOptionPane
									.showMessageDialog(
											installer.frame,
											"An error occurred when disconnecting from FTP server:\n\n"
													+ e.getMessage(),
											"iInstall Reborn - Installer",
											JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}

		} else if( installer.currentCard == "Restore parameters" ) {
			// The restore parameters card has no check of its own here.
			nextPane = "Start installation";

		} else if( installer.currentCard == "Start installation" ) {
			// Both bars are reset so a rerun does not start from the values of an earlier run.
			installer.progressBarUpper.setValue(0);
			installer.progressBarLower.setValue(0);
			nextPane = "Progress";

			// Disable buttons while installing
			installer.btnNext.setEnabled(false);
			installer.btnClose.setEnabled(false);

			// Initiate install worker
			String aspString;
			// The selected ASP is passed only when restoring to an ASP; otherwise the worker gets
			// an empty string.
			if( installer.chkRstAsp.isSelected() ) {
				aspString = installer.cmbAsp.getSelectedItem().toString();
			} else {
				aspString = "";
			}
			// Host, user and password are passed as strings read now, while the checkbox list,
			// both progress bars and the logger are passed as live objects the worker uses while
			// it runs.
			installer.worker = new InstallWorker(installer.dist,
					installer.rdbtnStandard.isSelected(),
					installer.chkPassive.isSelected(),
					installer.chkSecure.isSelected(), aspString,
					installer.chkGroupList, installer.txtHost.getText(),
					installer.txtUser.getText(), new String(
							installer.pwdPassword.getPassword()),
					installer.progressBarUpper, installer.progressBarLower,
					installer.logger);

			// Listen for worker progress and completion.
			installer.worker.addPropertyChangeListener(new WorkerPropertyListener(
					this));

			// Start installation
			installer.logger.info("Run install");
			// From here until the worker is done, closing the window asks first.
			installer.installStarted = true;
			// The listener is added before execute, so the worker's state events are received.
			// execute returns at once, and this method goes on to show the Progress card while the
			// worker runs.
			installer.worker.execute();

		} else if( installer.currentCard == "Finish text" ) {
			// Cards without a branch here, such as Progress, Finish or Installation failed, keep
			// nextPane as the current card, so pressing Next on them shows the same card again.
			nextPane = "Finish";
		}

		// Show the new card
		installer.showCard(nextPane);
	}
}
