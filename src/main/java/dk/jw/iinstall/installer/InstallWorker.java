/*
 * Installs chosen groups of saved IBM i objects onto a host over FTP or FTPS, as a background
 * SwingWorker that drives a step bar and a total bar. runInstallation opens the session, creates a
 * temporary savefile in QGPL, uploads and restores helper programs into QTEMP, then for each
 * selected object uploads its bundled savefile resource and restores it as a library, a library
 * object, an IFS folder or an IFS file. Remote commands go out as RCMD through executeCmd, or
 * wrapped for the QTEMP helper by executeCmdHh. Failure replies land in lastReply, which the
 * restore methods search for message ids and formatReplyStrings unpacks.
 */
package dk.jw.iinstall.installer;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.iinstall.common.OneObject;
import dk.jw.tools.JCheckBoxList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.ListModel;
import javax.swing.SwingWorker;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * A raw SwingWorker: doInBackground returns 1 or 0 from runInstallation, and process receives
 * Integer[] pairs of step and total percent. The fields hold the open FTP client, the reply of the
 * last failed command and the position in the group list, so they are shared by every method
 * during one run.
 */
public final class InstallWorker extends SwingWorker {

    /**
     * Position of the group being installed. While objects are restored it is 1-based, because it
     * is advanced before a group is processed. The restore methods read it to build the resource
     * name /data/g<group>o<object>.savf. It is a field because the lambdas in runInstallation
     * cannot change a captured local.
     */
    private int groupIndex = 0;
    /**
     * 1-based number of the object within its group. It is reset to 0 for each selected group and
     * advanced just before the object is restored. With groupIndex it picks the savefile resource,
     * so the third object of the second group loads /data/g2o3.savf.
     */
    private int objectIndex = 0;

    /**
     * Number of objects in all selected groups, counted before any restore. It is the divisor of
     * every total percentage. It is only divided by inside the per-object loop, which only runs
     * when a selected group has objects, so it is above zero there.
     */
    private int totalObjects = 0;
    /**
     * Objects handled so far, including ones whose restore failed. It is advanced after each
     * object, so 3 of 8 gives a total bar of 3 * 100 / 8 = 37 with integer division.
     */
    private int doneObjects = 0;

    /**
     * Set by the object loop when a restore fails. Every later group and object lambda then
     * returns at once, since forEach has no break, and runInstallation returns 0 after cleanup.
     */
    private boolean aborted = false;

    /**
     * When true every group is installed and the checkbox list is not read for selection.
     */
    private final boolean installAll;
    /**
     * When true, local passive mode is entered in openSession before the system type is read.
     */
    private final boolean passiveMode;
    /**
     * Chooses FTPS over plain FTP. Every FTP call branches on it to pick secureFtp or standardFtp,
     * so only the matching client is ever created and used.
     */
    private final boolean secure;
    /**
     * When not empty it is added as RSTASP to RSTLIB and RSTOBJ. It must not be null, since
     * isEmpty is called on it.
     */
    private final String aspName;
    /**
     * Source of the group list. Each group's objlist supplies the objects whose type and path
     * choose the restore method.
     */
    private final DistObject distObject;
    /**
     * Per-object progress: 10 when an object starts, 50 after its savefile upload, 100 when it is
     * done.
     */
    private final JProgressBar stepBar;
    /**
     * Overall progress: the percentage of doneObjects over totalObjects.
     */
    private final JProgressBar totalBar;
    /**
     * Its model must hold one JCheckBox per group, in the same order as distObject.groupList. A
     * group's index is used directly to read its box.
     */
    private final JCheckBoxList selectionList;
    private final Logger logger;
    /**
     * Host name or address for connect. user and password are sent once, at login.
     */
    private final String host;
    private final String user;
    private final String password;

    /**
     * Library, object name, type and member parsed from the path by restoreObject. They are reset
     * to empty at each call, so a member from an earlier object cannot carry over into the next
     * RSTOBJ.
     */
    private String libName;
    private String objName;
    private String objType;
    private String memberName;

    // FTP Objects
    private FTPClient standardFtp = null;
    /**
     * Only the client matching secure is created. openSession sets it back to null when the
     * session could not be opened.
     */
    private FTPSClient secureFtp = null;

    /**
     * Reply lines of the last failed command, joined with newlines. executeCmd clears it before
     * each command and leaves it empty on success or on an exception. Checks for a message id must
     * therefore read it right after the command they refer to.
     */
    private String lastReply = "";

    /**
     * Step percentage at index 0 and total percentage at index 1. The same array is updated and
     * published throughout the run.
     */
    private Integer[] progressValues = {0, 0};

    /**
     * Only stores the settings. No connection is made until the worker is executed and
     * doInBackground calls runInstallation.
     */
    public InstallWorker(DistObject distObject, boolean installAll, boolean passiveMode, boolean secure, String aspName, JCheckBoxList selectionList, String host, String user, String password, JProgressBar stepBar, JProgressBar totalBar, Logger logger) {
        this.distObject = distObject;
        this.installAll = installAll;
        this.passiveMode = passiveMode;
        this.secure = secure;
        this.aspName = aspName;
        this.selectionList = selectionList;
        this.host = host;
        this.user = user;
        this.password = password;
        this.stepBar = stepBar;
        this.totalBar = totalBar;
        this.logger = logger;
    }

    /**
     * Returns 1 when every selected object was restored and 0 otherwise, and disconnects before
     * each return. The order of steps is required. The session must be open before any command
     * runs. The savefile must exist before the helper restore. The helper programs must be in
     * QTEMP before executeCmdHh is used.
     */
    private Integer runInstallation() {
        logger.info("Started install thread.");

        // Publishes the starting 0/0 so both bars begin empty. Wrapping the array in Integer[][]
        // makes the varargs call deliver the Integer[] as one chunk, instead of two separate
        // Integer chunks. process relies on each chunk being an Integer[].
        publish(new Integer[][]{progressValues});

        // A false return from openSession may still leave a client connected, so it is
        // disconnected here.
        if (!openSession()) {
            disconnectFtp();
            logger.severe("Installation has been terminated.");
            JOptionPane.showMessageDialog(null, "Installation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            return 0;
        }

        logger.info("Start build Savefile.");
        String saveFileName = "";
        // Numbering starts at 1; iSavf must stay below 100, so at most 99 names are tried.
        int iSavf = 1;
        boolean bSavfCreated = false;

        // Tries QGPL/IIRI1 up to QGPL/IIRI99 and keeps the first name CRTSAVF accepts. A failing
        // create moves on to the next number, so after 99 failures bSavfCreated stays false and
        // the install ends.
        while (!bSavfCreated && iSavf < 100) {
            saveFileName = "QGPL/IIRI" + iSavf;

            if (executeCmd("QSYS/CRTSAVF " + saveFileName + " TEXT('Savefile for iInstall Reborn Installer')")) {
                bSavfCreated = true;
            } else {
                iSavf++;
            }
        }
        logger.info("End build Savefile: " + saveFileName);
        if (!bSavfCreated) {
            logger.severe("Could not build a savefile on IBM i. Installation has been terminated.");
            JOptionPane.showMessageDialog(null, "Could not build a savefile on IBM i.\n\nInstallation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            disconnectFtp();
            return 0;
        }
        // Copy that the lambdas below can capture
        String savfName = saveFileName;

        String sPath2SavF;
        // Turns the library-qualified name into the IFS path used for uploads. QGPL/IIRI3 gives
        // /QSYS.LIB/QGPL.LIB/IIRI3.FILE, because the substring keeps the slash before the name.
        sPath2SavF = "/QSYS.LIB/QGPL.LIB" + saveFileName.substring(saveFileName.lastIndexOf("/")) + ".FILE";

        boolean bReadyHelpPgms = false;

        logger.info("Start XferRestHlpPgm.");
        // The helper objects are restored from saved library IIRIHOST into QTEMP. executeCmdHh and
        // the D and E helper calls all call QTEMP/IIRIHHCL, so they can only work after this step
        // has succeeded.
        if (uploadResourceSavefile("/data/iirihost.savf", sPath2SavF)) {
            if (!executeCmd("QSYS/RSTOBJ *ALL DEV(*SAVF) SAVF(" + saveFileName + ") SAVLIB(IIRIHOST) RSTLIB(QTEMP)")) {
                logger.severe("An error occurred during restore of helper programs: " + lastReply);
                JOptionPane.showMessageDialog(null, "An error occurred during restore of helper programs:\n\n" + lastReply, "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } else {
                bReadyHelpPgms = true;
            }
        }
        logger.info("End XferRestHlpPgm: " + bReadyHelpPgms);
        // Both a failed upload and a failed restore lead here. Upload errors have already been
        // shown by uploadResourceSavefile or transferFile.
        if (!bReadyHelpPgms) {
            logger.severe("Could not build a savefile on IBM i. Installation has been terminated.");
            JOptionPane.showMessageDialog(null, "Could not build a savefile on IBM i.\n\nInstallation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            disconnectFtp();
            return 0;
        }

        // Counts the objects of the selected groups first, so totalObjects is known before the
        // first percentage is computed.
        totalObjects = 0;
        doneObjects = 0;
        groupIndex = 0;
        ListModel model = selectionList.getModel();
        // groupList is used as a raw list, so the cast gives the loop its element type. groupIndex
        // serves here as a plain 0-based counter for the checkbox model.
        for (OneGroup group : (List<OneGroup>) distObject.groupList) {
            // The cast assumes element groupIndex of the list model is the JCheckBox for this
            // group.
            if (installAll || ((JCheckBox) model.getElementAt(groupIndex)).isSelected()) {
                totalObjects += group.objlist.size();
            }
            groupIndex++;
        }

        publish(new Integer[][]{progressValues});

        aborted = false;

        // Reset so the loop below can number groups from 1. It is advanced before the selection
        // check, so it also counts unselected groups. This keeps checkbox indexes and resource
        // names in step with the group list.
        groupIndex = 0;
        // The cast to Consumer<OneGroup> gives the lambda a typed parameter, since forEach on the
        // raw list would otherwise pass Object.
        distObject.groupList.forEach((Consumer<OneGroup>) group -> {
            if (aborted) {
                return;
            }
            groupIndex++;
            // groupIndex - 1 reads this group's checkbox, because groupIndex already holds its
            // 1-based number.
            if (installAll || ((JCheckBox) model.getElementAt(groupIndex - 1)).isSelected()) {
                objectIndex = 0;
                group.objlist.forEach((Consumer<OneObject>) object -> {
                    if (aborted) {
                        return;
                    }
                    // A step bar at 10 marks the object as started; the total still counts only
                    // finished objects.
                    progressValues[0] = 10;
                    progressValues[1] = doneObjects * 100 / totalObjects;
                    publish(new Integer[][]{progressValues});
                    // Advanced before the restore call, so the restore methods see this object's
                    // 1-based number when they build the resource name.
                    objectIndex++;
                    // IFSFOLDER is a container: a library when the path is under /QSYS.LIB and ends
                    // in ".LIB", otherwise an IFS folder. IFSFILE is a single object, library-based
                    // or IFS. Other type values are counted as done without any restore.
                    if (object.getObjType() == OneObject.IFSFOLDER) {
                        // Library paths are recognised by their first nine characters, ignoring
                        // case; the length check keeps substring from throwing on shorter paths.
                        // /qsys.lib/app.lib goes to restoreLib, and /QSYS.LIB/APP.LIB/SRC.FILE
                        // goes to restoreObject.
                        if (object.getObjPath().length() >= 9 && object.getObjPath().substring(0, 9).toUpperCase().equals("/QSYS.LIB")) {
                            String sLibExt;
                            // Takes the text from the last dot. /QSYS.LIB/APP.LIB gives .LIB and a
                            // whole-library restore; any other suffix gives a single-object
                            // restore.
                            sLibExt = object.getObjPath().substring(object.getObjPath().lastIndexOf('.'));
                            if (sLibExt.toUpperCase().equals(".LIB")) {
                                boolean bRestLibResult = restoreLib(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), savfName, sPath2SavF);
                                if (!bRestLibResult) {
                                    aborted = true;
                                }
                            } else {
                                boolean bRestObjResult = restoreObject(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), object.isObjCreateTargetFlr(), savfName, sPath2SavF, aspName);
                                if (!bRestObjResult) {
                                    aborted = true;
                                }
                            }
                        } else {
                            // A folder path outside /QSYS.LIB is an IFS directory, restored with
                            // RST.
                            boolean bRestFolderResult = restoreIfsFolder(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), sPath2SavF);
                            if (!bRestFolderResult) {
                                aborted = true;
                            }
                        }
                    } else if (object.getObjType() == OneObject.IFSFILE) {
                        // A single object under /QSYS.LIB goes to restoreObject with the aspName
                        // field. Any other path is an IFS stream object.
                        if (object.getObjPath().length() >= 9 && object.getObjPath().substring(0, 9).toUpperCase().equals("/QSYS.LIB")) {
                            boolean bRestObjResult = restoreObject(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), object.isObjCreateTargetFlr(), savfName, sPath2SavF, aspName);
                            if (!bRestObjResult) {
                                aborted = true;
                            }
                        } else {
                            boolean bRestObjResult = restoreIfsObject(object.getObjPath(), object.isObjInstallAltPath(), object.getObjInstallPathName(), object.getObjExistOpt(), object.isObjCreateTargetFlr(), sPath2SavF);
                            if (!bRestObjResult) {
                                aborted = true;
                            }
                        }
                    }
                    // Counted even when the restore failed or the type matched neither case. The
                    // total bar therefore reaches 100 only when every selected object has been
                    // handled.
                    doneObjects++;
                    progressValues[0] = 100;
                    progressValues[1] = doneObjects * 100 / totalObjects;
                    // Published before moving on, so the step bar shows 100 and the total includes
                    // this object.
                    publish(new Integer[][]{progressValues});
                });
            }
            // Stops the remaining groups once a restore in this group has failed.
            if (aborted) {
                return;
            }
        });
        // The temporary savefile is deleted whether or not the run was aborted. A failed delete is
        // only reported and does not change the result.
        logger.info("Cleanup of workfile."); //delete temp savefile
        if (!saveFileName.isEmpty()) {
            // Goes through the helper program, so a failure reply can be unpacked by
            // formatReplyStrings.
            if (!executeCmdHh("QSYS/DLTF " + saveFileName)) {
                logger.severe("An error occured while deleting temp savefile on host: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while deleting temp savefile on host:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }
        disconnectFtp();

        // The abort is reported only after cleanup, so the savefile and the connection are
        // released first.
        if (aborted) {
            logger.severe("Installation has been terminated.");
            JOptionPane.showMessageDialog(null, "Installation has been terminated", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            return 0;
        }
        logger.info("End install thread: 1");
        return 1;
    }

    @Override
    protected final void process(List list
    ) {
        // Runs on the event dispatch thread with the chunks published since its last call. Each
        // chunk is an Integer[] of step and total percent, and the last one in the list leaves the
        // bars' values.
        for (Integer[] value : (List<Integer[]>) list) {
            stepBar.setValue(value[0]);
            totalBar.setValue(value[1]);
        }
    }

    /**
     * Connects, logs in and checks the host reports "OS/400" in its system type. On success it
     * also checks *USE authority to CRTSAVF, RST, RSTOBJ and RSTLIB, then sets TIME 3600 and SITE
     * NAMEFMT 1. Only one of secureFtp or standardFtp is used, chosen by "secure". A failure to
     * connect leaves the client disconnected and null; after a later failure it is still
     * connected, and the caller disconnects it. Later calls must not run after a false return.
     */
    private boolean openSession() {
        boolean bResult = false;

        String sysStat = "";

        // The FTPS and FTP branches do the same steps. FTPS adds PBSZ 0 and PROT P after login, so
        // the data channel is protected as well.
        if (secure) {
            logger.info("Using TLS/SSL FTP client.");
            try {
                // In Apache Commons Net the false argument selects explicit FTPS: the session
                // starts as plain FTP and is then upgraded to TLS, rather than using TLS from the
                // first byte.
                secureFtp = new FTPSClient(false);
                secureFtp.connect(host);

                int reply = secureFtp.getReplyCode();
                // A negative greeting skips login and every later step, leaving sysStat empty.
                if (FTPReply.isPositiveCompletion(reply)) {
                    if (!secureFtp.login(user, password)) {
                        logger.severe("Could not log in to FTP server: " + secureFtp.getReplyString());
                        JOptionPane.showMessageDialog(null, "Could not logon FTP server: " + secureFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    } else {
                        logger.info("Setting PBSZ mode.");
                        secureFtp.execPBSZ(0L);
                        reply = secureFtp.getReplyCode();
                        if (FTPReply.isPositiveCompletion(reply)) {
                            logger.info("Setting PROT mode.");
                            secureFtp.execPROT("P");
                            reply = secureFtp.getReplyCode();
                            if (FTPReply.isPositiveCompletion(reply)) {
                                if (passiveMode) {
                                    logger.info("Setting PASV mode.");
                                    secureFtp.enterLocalPassiveMode();
                                    reply = secureFtp.getReplyCode();
                                    if (FTPReply.isPositiveCompletion(reply)) {
                                        // getSystemType returns the server's SYST reply text. That
                                        // text is checked for OS/400 below and parsed for a
                                        // version later.
                                        sysStat = secureFtp.getSystemType();
                                        logger.info("FTP Server System reply: " + sysStat);
                                        // Savefiles must be transferred without line-end
                                        // conversion or the restore fails.
                                        secureFtp.setFileType(FTP.BINARY_FILE_TYPE);
                                    } else {
                                        logger.severe("Could not set PASV mode: " + secureFtp.getReplyString());
                                        JOptionPane.showMessageDialog(null, "Could not set Passive mode on FTP connection:\n\n" + secureFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    }
                                } else {
                                    sysStat = secureFtp.getSystemType();
                                    secureFtp.setFileType(FTP.BINARY_FILE_TYPE);
                                }
                            } else {
                                logger.severe("Could not set PROT mode: " + secureFtp.getReplyString());
                                JOptionPane.showMessageDialog(null, "Could not set Channel Protection to Private on FTP connection:\n\n" + secureFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                            }
                        } else {
                            logger.severe("Could not set PBSZ mode:" + secureFtp.getReplyString());
                            JOptionPane.showMessageDialog(null, "Could not set Protection Buffer Size on FTP connection:\n\n" + secureFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                // Any earlier failure leaves sysStat empty, so this check fails too. A second
                // dialog calling the host not an IBM i then follows the specific error.
                if (!sysStat.contains("OS/400")) {
                    logger.severe("Host is not an IBM i: " + sysStat);
                    JOptionPane.showMessageDialog(null, "The host is not an iSeries. Please enter the name or IP of an IBM i host.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                } else {
                    bResult = true;
                }
            } catch (IOException e) {
                logger.severe("An error occurred when opening session to FTP server: " + e.getMessage());
                JOptionPane.showMessageDialog(null, "An error occurred when opening session to FTP server:\n\n" + e.getMessage(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                logger.severe("An error occurred when opening session to FTP server: " + e.toString());
                JOptionPane.showMessageDialog(null, "An error occurred when opening session to FTP server:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } finally {
                try {
                    if (!bResult) {
                        if (secureFtp != null) {
                            if (secureFtp.isConnected()) {
                                logger.info("Disconnecting from FTP server.");
                                secureFtp.disconnect();
                            }
                        }
                        secureFtp = null;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Same sequence as the FTPS branch, without PBSZ and PROT.
            try {
                standardFtp = new FTPClient();
                logger.info("Using standard FTP client.");
                standardFtp.connect(host);
                int reply = standardFtp.getReplyCode();
                if (FTPReply.isPositiveCompletion(reply)) {
                    if (!standardFtp.login(user, password)) {
                        logger.severe("Could not log in to FTP server: " + standardFtp.getReplyString());
                        JOptionPane.showMessageDialog(null, "Could not logon FTP server:\n\n" + standardFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    } else {
                        if (passiveMode) {
                            logger.info("Setting PASV mode.");
                            standardFtp.enterLocalPassiveMode();
                            reply = standardFtp.getReplyCode();
                            if (FTPReply.isPositiveCompletion(reply)) {
                                sysStat = standardFtp.getSystemType();
                                logger.info("FTP Server System reply: " + sysStat);
                                standardFtp.setFileType(FTP.BINARY_FILE_TYPE);
                            } else {
                                logger.severe("Could not set PASV mode: " + standardFtp.getReplyString());
                                JOptionPane.showMessageDialog(null, "Could not set Passive mode on FTP connection:\n\n" + standardFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                            }
                        } else {
                            sysStat = standardFtp.getSystemType();
                            logger.info("FTP Server System reply: " + sysStat);
                            standardFtp.setFileType(FTP.BINARY_FILE_TYPE);
                        }
                    }
                }
                if (!sysStat.contains("OS/400")) {
                    logger.severe("Host is not an IBM i: " + sysStat);
                    JOptionPane.showMessageDialog(null, "The host is not an iSeries. Please enter the name or IP of an IBM i host.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                } else {
                    bResult = true;
                }
            } catch (IOException e) {
                logger.severe("An error occurred when opening session to FTP server: " + e.getMessage());
                JOptionPane.showMessageDialog(null, "An error occurred when opening session to FTP server:\n\n" + e, "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                logger.severe("An error occurred when opening session to FTP server: " + e.toString());
                JOptionPane.showMessageDialog(null, "An error occurred when opening session to FTP server:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } finally {
                try {
                    if (!bResult) {
                        if (standardFtp != null) {
                            if (standardFtp.isConnected()) {
                                logger.info("Disconnecting from FTP server.");
                                standardFtp.disconnect();
                            }
                        }
                        standardFtp = null;
                    }
                } catch (Exception e) {
                }
            }
        }

        // These checks call executeCmd directly, because the QTEMP helper programs are not
        // restored yet. CHKOBJ with AUT(*USE) succeeds only when the user has that authority to
        // the command. The four commands are checked in turn, and the first failure is shown with
        // the command named.
        if (bResult) {
            getHostOsVersion(sysStat);
            if (executeCmd("QSYS/CHKOBJ QSYS/CRTSAVF OBJTYPE(*CMD) AUT(*USE)")) {
                if (executeCmd("QSYS/CHKOBJ QSYS/RST OBJTYPE(*CMD) AUT(*USE)")) {
                    if (executeCmd("QSYS/CHKOBJ QSYS/RSTOBJ OBJTYPE(*CMD) AUT(*USE)")) {
                        if (executeCmd("QSYS/CHKOBJ QSYS/RSTLIB OBJTYPE(*CMD) AUT(*USE)")) {
                            try {
                                if (secure) {
                                    logger.info("Command to execute on FTP server: TIME 3600");
                                    // doCommand sends TIME and SITE as raw commands and returns
                                    // true for a positive completion reply. SITE NAMEFMT 1 selects
                                    // path-style names, which the /QSYS.LIB/... upload paths are
                                    // written in.
                                    bResult = secureFtp.doCommand("TIME", "3600");
                                    logger.info("Reply from FTP server: " + secureFtp.getReplyString());
                                    if (bResult) {
                                        logger.info("Command to execute on FTP server: NAMEFMT 1");
                                        bResult = secureFtp.doCommand("SITE", "NAMEFMT 1");
                                        logger.info("Reply from FTP server: " + secureFtp.getReplyString());
                                        if (!bResult) {
                                            logger.severe("An error occurred when setting NAMEFMT 1: " + secureFtp.getReplyString());
                                            JOptionPane.showMessageDialog(null, "An error occurred when setting NAMEFMT 1:\n\n" + secureFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        }
                                    } else {
                                        logger.severe("An error occurred when setting TIME 3600: " + secureFtp.getReplyString());
                                        JOptionPane.showMessageDialog(null, "An error occurred when setting TIME 3600:\n\n" + secureFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    }
                                } else {
                                    logger.info("Command to execute on FTP server: TIME 3600");
                                    bResult = standardFtp.doCommand("TIME", "3600");
                                    logger.info("Reply from FTP server: " + standardFtp.getReplyString());
                                    if (bResult) {
                                        logger.info("Command to execute on FTP server: NAMEFMT 1");
                                        bResult = standardFtp.doCommand("SITE", "NAMEFMT 1");
                                        logger.info("Reply from FTP server: " + standardFtp.getReplyString());
                                        if (!bResult) {
                                            logger.severe("An error occurred when setting NAMEFMT 1: " + standardFtp.getReplyString());
                                            JOptionPane.showMessageDialog(null, "An error occurred when setting NAMEFMT 1:\n\n" + standardFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        }
                                    } else {
                                        logger.severe("An error occurred when setting the timeout value: " + standardFtp.getReplyString());
                                        JOptionPane.showMessageDialog(null, "An error occurred when setting the timeout value:\n\n" + standardFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            } catch (IOException e) {
                                bResult = false;
                                logger.severe("An error occurred when opening session to FTP server: " + e.getMessage());
                                JOptionPane.showMessageDialog(null, "An error occurred when opening session to FTP server:\n\n" + e.getMessage(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                            }
                        } else {
                            logger.severe("You are not authorised to use the command RSTLIB.");
                            JOptionPane.showMessageDialog(null, "You are not authorised to use the command RSTLIB.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        logger.severe("You are not authorised to use the command RSTOBJ.");
                        JOptionPane.showMessageDialog(null, "You are not authorised to use the command RSTOBJ.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    logger.severe("You are not authorised to use the command RST.");
                    JOptionPane.showMessageDialog(null, "You are not authorised to use the command RST.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                logger.severe("You are not authorised to use the command CRTSAVF.");                
                JOptionPane.showMessageDialog(null, "You are not authorised to use the command CRTSAVF.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }
        return bResult;
    }

    /**
     * Closes only the client chosen by secure, and does nothing when it is null or already
     * disconnected. The field is not set to null here.
     */
    private void disconnectFtp() {
        try {
            if (secure) {
                if (secureFtp != null && secureFtp.isConnected()) {
                    logger.info("Disconnecting from FTP server.");
                    secureFtp.disconnect();
                }
            } else {
                if (standardFtp != null && standardFtp.isConnected()) {
                    logger.info("Disconnecting from FTP server.");
                    standardFtp.disconnect();
                }
            }
        } catch (IOException e) {
            logger.severe("Exception: " + e.toString());
        }
    }

    /**
     * Copies a classpath resource to a temporary local file and uploads it to sPath2SavF,
     * returning whether the upload succeeded. For a missing resource getResourceAsStream returns
     * null, so the read throws. The method then shows a dialog and returns false.
     */
    private boolean uploadResourceSavefile(String sFileName, String sPath2SavF) {
        boolean bResult = false;
        File file = null;
        InputStream is = null;
        OutputStream fos = null;

        logger.info("Start PutResSaveIntoSave.");
        try {
            file = File.createTempFile("iinstall", ".savf");

            is = getClass().getResourceAsStream(sFileName);
            fos = new FileOutputStream(file);

            // Copies in 1 KB blocks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len;

            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            // Closed before the transfer, so every byte is on disk when transferFile reopens the
            // file.
            fos.close();
            is.close();

            bResult = transferFile(file, sPath2SavF);
        } catch (Exception e) {
            logger.severe("An error occurred loading of savefile: " + e.toString());
            JOptionPane.showMessageDialog(null, "An error occurred loading of savefile:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            // The return inside catch still runs the finally block, so the streams are closed and
            // the temp file is removed before returning.
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                // The temp file is deleted on every path, so no local copy is left after the call.
                if (file != null) {
                    file.delete();
                }
            } catch (Exception e) {
            }            
        }
        logger.info("End PutResSaveIntoSave: " + bResult);
        return bResult;
    }

    /**
     * Streams the local file to the remote path with STOR, in the binary type set in openSession,
     * and returns storeFile's result.
     */
    private boolean transferFile(File sourceFile, String sPath2SavF) {
        boolean bResult = false;
        FileInputStream Ins = null;
        
        logger.info("Start TransferFile.");
        try {
            Ins = new FileInputStream(sourceFile);
            int reply;
            if (secure) {
                logger.info("Client FTP Command: StoreFile('" + sPath2SavF + "', '" + sourceFile + "'");
                bResult = secureFtp.storeFile(sPath2SavF, Ins);
                logger.info("Reply from FTP server: " + secureFtp.getReplyCode());
                if (!bResult) {
                    reply = secureFtp.getReplyCode();
                    // Only a reply code that is not a positive completion produces the dialog; the
                    // false result is returned either way.
                    if (!FTPReply.isPositiveCompletion(reply)) {
                        logger.severe("Could not store file on host. FTP returned the message: " + secureFtp.getReplyString());
                        JOptionPane.showMessageDialog(null, "Could not store file on host. FTP returned the message:\n\n" + secureFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                logger.info("Client FTP Command: StoreFile('" + sPath2SavF + "', '" + sourceFile + "'");
                bResult = standardFtp.storeFile(sPath2SavF, Ins);
                logger.info("Reply from FTP server: " + standardFtp.getReplyCode());
                if (!bResult) {
                    reply = standardFtp.getReplyCode();
                    if (!FTPReply.isPositiveCompletion(reply)) {
                        logger.severe("Could not store file on host. FTP returned the message: " + standardFtp.getReplyString());
                        JOptionPane.showMessageDialog(null, "Could not store file on host. FTP returned the message:\n\n" + standardFtp.getReplyString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            Ins.close();
        } catch (Exception e) {
            logger.severe("An error occured while trying to transfer a file to host: " + e.toString());
            JOptionPane.showMessageDialog(null, "An error occured while trying to transfer a file to host:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (Ins != null) {
                    Ins.close();
                }
            } catch (IOException e) {
            }
        }
        logger.info("End TransferFile: " + bResult);
        return bResult;
    }

    /**
     * Restores a whole library from its savefile resource, under the library's own name or under
     * the alternate name. Returns true when the library was absent, or was cleared as iObjExistOpt
     * allows, and RSTLIB then succeeded or reported only security changes.
     */
    private boolean restoreLib(String sObjPath, boolean bObjInstallAltPath, String sObjInstallPathName, int iObjExistOpt, String saveFileName, String sPath2SavF) {
        String sCmd;
        boolean bResult = false;
        logger.info("Start RestoreLib.");
        String newLibName = "";
        int iDlgRes;
        // %1 is filled with QSYS/ and the library name, %2 with *LIB. The template is reused for
        // every name the user enters.
        String sCheck = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";

        /* If an alternate install name is given then substitute libName with this name
         * else get libName from the full object name passed to the procedure.
         */
        if (bObjInstallAltPath) {
            // The alternate name is uppercased; names typed later in the rename dialog are used as
            // entered.
            newLibName = sObjInstallPathName.toUpperCase();
        } else {
            // extractLib takes the library from the path, so /QSYS.LIB/APP.LIB gives APP.
            newLibName = extractLib(sObjPath);
        }

        // A failing check whose reply holds CPF9801 is taken as the library being absent, which
        // lets the restore go ahead. Any other failure is shown and ends the call with false.
        if (!executeCmdHh(sCheck.replace("%1", "QSYS/" + newLibName).replace("%2", "*LIB"))) {
            if (lastReply.indexOf("CPF9801") >= 0) {
                bResult = true;
            } else {
                logger.severe("An error occured while testing for library existance: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // The library exists. An option value that matches no case leaves bResult false, so
            // nothing is restored.
            switch (iObjExistOpt) {
                case OneObject.IFSEXISTSTOP:
                    logger.info("Dialog to user: The library '" + newLibName + "' already exists.");
                    JOptionPane.showMessageDialog(null, "The library '" + newLibName + "' already exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    bResult = false;
                    break;
                case OneObject.IFSEXISTCHANGENAME:
                    // Keeps asking until the user enters a name that the check answers with
                    // CPF9801. Cancelling returns null and ends with false. A name that exists, or
                    // a check that fails another way, prompts again, offering that name.
                    while (newLibName != null) {
                        logger.info("Dialog to user: The library '" + newLibName + "' already exists.\n\nEnter a new name for it.");
                        newLibName = JOptionPane.showInputDialog("The library '" + newLibName + "' already exists.\n\nEnter a new name for it:", newLibName);
                        if (newLibName == null) {
                            bResult = false;
                            break;
                        }
                        logger.info("User reply: " + newLibName);

                        if (!executeCmdHh(sCheck.replace("%1", "QSYS/" + newLibName).replace("%2", "*LIB"))) {
                            if (lastReply.indexOf("CPF9801") >= 0) {
                                bResult = true;
                                break;
                            } else {
                                if (formatReplyStrings() != "") {
                                    logger.severe("An error occured while testing for library existance: " + formatReplyStrings());
                                    JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    break;
                case OneObject.IFSEXISTOVERWRITE:
                    logger.info("Dialog to user: The library '" + newLibName + "' already exists on the host. The library will be overwritten when you click OK.");
                    iDlgRes = JOptionPane.showConfirmDialog(null, "The library '" + newLibName + "' already exists on the host.\n\nThe library will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                    // Cancel or closing the dialog leaves bResult false.
                    if (iDlgRes == JOptionPane.OK_OPTION) {
                        logger.info("User reply: OK");
                        // DLTLIB removes the existing library, so RSTLIB can restore under the
                        // same name.
                        if (!executeCmdHh("QSYS/DLTLIB " + newLibName)) {
                            logger.severe("An error occured while trying to delete library '" + newLibName + "': " + formatReplyStrings());
                            JOptionPane.showMessageDialog(null, "An error occured while trying to delete library '" + newLibName + "':\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        } else {
                            bResult = true;
                        }
                    }
                    break;
            }
        }
        if (bResult) {
            // The library's savefile resource is uploaded to the same remote savefile path the
            // helper programs used. For example, the first object of group 2 loads
            // /data/g2o1.savf.
            if (uploadResourceSavefile("/data/g" + groupIndex + "o" + objectIndex + ".savf", sPath2SavF)) {
                progressValues[0] = 50;
                progressValues[1] = doneObjects * 100 / totalObjects;
                publish(new Integer[][]{progressValues});
                // SAVLIB is the name taken from the object path, RSTLIB the chosen target.
                // /QSYS.LIB/APP.LIB with alternate name APP2 and aspName ASP1 gives QSYS/RSTLIB
                // DEV(*SAVF) SAVF(QGPL/IIRI1) SAVLIB(APP) RSTLIB(APP2) RSTASP(ASP1).
                sCmd = "QSYS/RSTLIB DEV(*SAVF) SAVF(" + saveFileName + ") SAVLIB(" + extractLib(sObjPath) + ") RSTLIB(" + newLibName + ")";
                if (!aspName.isEmpty()) {
                    sCmd += " RSTASP(" + aspName + ")";
                }
                if (!executeCmdHh(sCmd)) {
                    // CPF3848 only reports security changes, the restore itself went through
                    String sResult = formatReplyStrings();
                    if (sResult.indexOf("CPF3848") >= 0) {
                        logger.info("Dialog to user: Security changes during restore:\n\n" + sResult);
                        JOptionPane.showMessageDialog(null, "Security changes during restore:\n\n" + sResult, "iInstall Reborn - Installer", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        logger.severe("An error occured while restoring library:\n\n" + sResult);
                        JOptionPane.showMessageDialog(null, "An error occured while restoring library:\n\n" + sResult, "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        bResult = false;
                    }
                }
            } else {
                logger.severe("An error occured while transfering savefile to host: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                bResult = false;
            }
        }
        logger.info("End Restorelib: " + bResult);
        return bResult;
    }

    /**
     * Restores an IFS directory from its savefile resource with RST. It renames the directory when
     * an alternate or user-entered name applies. Returns true only when the target was free or
     * cleared and the RST succeeded.
     */
    private boolean restoreIfsFolder(String sObjPath, boolean bObjInstallAltPath, String sObjInstallPathName, int iObjExistOpt, String sPath2SavF) {
        String sFolderPath = "";
        logger.info("Start Restoreifsfolder.");
        boolean bResult = false;
        boolean bObjExist = false;
        // CHKOUT and CHKIN serve as a probe whose reply ids tell an absent path, an existing
        // folder, missing authority and a file apart. The command is passed inside a quoted
        // parameter of the helper call, so each of its apostrophes is doubled, as a quoted CL
        // string needs.
        String sCheck = "QSYS/CHKOUT OBJ(''%1'')";
        String sCmd;
        int iDlgRes;
        String sTmpPath;
        int position;

        /* If an alternate install name is given then substitute the folder name with this name
         * else use the full path passed to the procedure.
         */
        if (bObjInstallAltPath) {
            // An alternate name replaces only the last path component: /home/app/data with
            // alternate data2 becomes /home/app/data2. A path without a slash is replaced whole.
            position = sObjPath.lastIndexOf("/");
            if (position >= 0) {
                sTmpPath = sObjPath.substring(0, position + 1);
                sFolderPath = sTmpPath + sObjInstallPathName;
            } else {
                sFolderPath = sObjInstallPathName;
            }
        } else {
            sFolderPath = sObjPath;
        }

        // CPFA0A9 is treated as the folder not existing, and CPFA0DA as an existing folder that
        // still goes through the exists option. CPFA09C ends with the authority message.
        if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
            if (lastReply.indexOf("CPFA0A9") >= 0) {
                bResult = true;
            } else if (lastReply.indexOf("CPFA0DA") >= 0) {
                bResult = true;
                bObjExist = true;
            } else if (lastReply.indexOf("CPFA09C") >= 0) {
                logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.");
                JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } else {
                logger.severe("An error occured while testing for folder existance: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // A successful CHKOUT is taken as the path being a file, which is checked back in
            // before the error. bResult stays false either way.
            sCheck = "QSYS/CHKIN OBJ(''%1'')";
            if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
                logger.severe("An error occured releasing lock on the IFS object:\n\n" + sFolderPath + "\n\nThe error is: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + sFolderPath + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } else {
                logger.severe("An object with the name: " + sFolderPath + " Exists and it is a file. It cannot be replaced by a folder.");
                JOptionPane.showMessageDialog(null, "An object with the name:\n\n" + sFolderPath + "\n\nExists and it is a file. It cannot be replaced by a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }

        if (bResult) {
            if (bObjExist) {
                // Reset so only the chosen case can allow the restore. An option matching no case
                // leaves false.
                bResult = false;
                switch (iObjExistOpt) {
                    // Abort install
                    case OneObject.IFSEXISTSTOP:
                        logger.info("Dialog to user: The folder: " + sFolderPath + " Already exists.");
                        JOptionPane.showMessageDialog(null, "The folder:\n\n" + sFolderPath + "\n\nAlready exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        break;
                    // Manual rename into alternate
                    case OneObject.IFSEXISTCHANGENAME:
                        String sNewPath;

                        // New names are tried in the parent of the current path, so /home/app/data
                        // offers names under /home/app/. The prompt starts from
                        // sObjInstallPathName.
                        position = sFolderPath.lastIndexOf("/");
                        if (position >= 0) {
                            sNewPath = sFolderPath.substring(0, position + 1);
                        } else {
                            sNewPath = sObjInstallPathName;
                        }

                        String sObjPathName = sObjInstallPathName;

                        // Loops until a name the probe reports as absent is entered, or the dialog
                        // is cancelled, which returns null and leaves false. An existing folder, a
                        // file, missing authority or another error each lead to a new prompt.
                        while (sObjPathName != null) {
                            logger.info("Dialog to user: The folder '" + sObjPathName + "' already exists in path: " + sNewPath + " Enter a new name for it:");
                            sObjPathName = JOptionPane.showInputDialog("The folder '" + sObjPathName + "' already exists in path:\n\n" + sNewPath + "\n\nEnter a new name for it:", sObjPathName);
                            logger.info("Reply from user: " + sObjPathName);

                            if (sObjPathName != null) {
                                sCheck = "QSYS/CHKOUT OBJ(''%1'')";
                                sFolderPath = sNewPath + sObjPathName;
                                if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
                                    if (lastReply.indexOf("CPFA0A9") >= 0) {
                                        bResult = true;
                                        break;
                                    } else if (lastReply.indexOf("CPFA0DA") >= 0) {

                                    } else if (lastReply.indexOf("CPFA09C") >= 0) {
                                        logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.");
                                        JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        continue;
                                    } else {
                                        logger.severe("An error occured while testing for folder existance: " + formatReplyStrings());
                                        JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        continue;
                                    }
                                } else {
                                    sCheck = "QSYS/CHKIN OBJ(''%1'')";
                                    if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
                                        logger.severe("An error occured releasing lock on the IFS object: " + sFolderPath + "The error is: " + formatReplyStrings());
                                        JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + sFolderPath + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        continue;
                                    } else {
                                        logger.severe("An object with the name: " + sFolderPath + " Exists and it is a file. It cannot be replaced by a folder.");
                                        JOptionPane.showMessageDialog(null, "An object with the name:\n\n" + sFolderPath + "\n\nExists and it is a file. It cannot be replaced by a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            }
                        }
                        break;
                    // Autooverwrite
                    case OneObject.IFSEXISTOVERWRITE:
                        logger.info("Dialog to user: The folder: " + sFolderPath + " Already exists on the host. The folder will be overwritten when you click OK.");
                        iDlgRes = JOptionPane.showConfirmDialog(null, "The folder:\n\n" + sFolderPath + "\n\nAlready exists on the host.\n\nThe folder will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                        logger.info("Reply from user: " + iDlgRes);
                        if (iDlgRes == JOptionPane.OK_OPTION) {
                            // RD with RMVLNK(*YES) removes the folder together with its contents,
                            // so the restore can create it again.
                            if (!executeCmdHh("QSYS/RD DIR(''" + sFolderPath + "'') RMVLNK(*YES)")) {
                                logger.severe("An error occured while trying to delete folder " + sFolderPath + " The error is: " + formatReplyStrings());
                                JOptionPane.showMessageDialog(null, "An error occured while trying to delete folder\n\n" + sFolderPath + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                            } else {
                                bResult = true;
                            }
                        }
                        break;
                }
            }
        }
        if (bResult) {
            // Reset so only a successful upload and RST return true.
            bResult = false;
            if (uploadResourceSavefile("/data/g" + groupIndex + "o" + objectIndex + ".savf", sPath2SavF)) {
                progressValues[0] = 50;
                progressValues[1] = doneObjects * 100 / totalObjects;
                publish(new Integer[][]{progressValues});
                // RST reads the uploaded savefile through its IFS path and restores the saved
                // directory under sFolderPath. For /home/app/data renamed to /home/app/data2 the
                // helper receives OBJ(('/home/app/data' *INCLUDE '/home/app/data2')) once the
                // doubled apostrophes are read.
                sCmd = "QSYS/RST DEV(''" + sPath2SavF + "'') OBJ((''" + sObjPath + "'' *INCLUDE ''" + sFolderPath + "''))";
                if (!executeCmdHh(sCmd)) {
                    logger.severe("An error occured while restoring folder: " + formatReplyStrings());
                    JOptionPane.showMessageDialog(null, "An error occured while restoring folder:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                } else {
                    bResult = true;
                }
            } else {
                logger.severe("An error occured while transfering savefile to host: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }

        logger.info("End Restoreifsfolder: " + bResult);
        return bResult;
    }

    /**
     * Restores one IFS stream object into its folder, or into a sibling folder named by the
     * alternate name or by the user. The folder must exist, or is created with MD when
     * bObjCreateTargetFlr is set. An existing object is handled as iObjExistOpt says.
     */
    private boolean restoreIfsObject(String sObjPath, boolean bObjInstallAltPath, String sObjInstallPathName, int iObjExistOpt, boolean bObjCreateTargetFlr, String sPath2SavF) {
        String sFolderPath = "";
        String sDropPath = "";
        String sObjName = "";
        String sCmd = "";
        boolean bResult = false;

        logger.info("Start Restoreifsobj.");
        boolean bFolderExist = false;
        boolean bObjExist = false;
        String sCheck = "QSYS/CHKOUT OBJ(''%1'')";
        int iDlgRes;
        String sTmpPath;
        // Splits at the last slash: /home/app/cfg.txt gives folder /home/app and name cfg.txt. A
        // path with no slash leaves both empty.
        int position = sObjPath.lastIndexOf("/");

        if (position >= 0) {
            sDropPath = sObjPath.substring(0, position);
            sObjName = sObjPath.substring(position + 1);
        }

        // The alternate name replaces the folder's last component, so with app2 the object goes to
        // /home/app2/cfg.txt.
        if (bObjInstallAltPath) {
            position = sDropPath.lastIndexOf("/");
            if (position >= 0) {
                sTmpPath = sDropPath.substring(0, position + 1);
                sFolderPath = sTmpPath + sObjInstallPathName;
            } else {
                sFolderPath = sObjInstallPathName;
            }
        } else {
            sFolderPath = sDropPath;
        }

        // Same probe as in restoreIfsFolder, applied to the folder: CPFA0A9 absent, CPFA0DA
        // existing, CPFA09C no authority, and a successful checkout a non-folder.
        if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
            if (lastReply.indexOf("CPFA0A9") >= 0) {
                bResult = true;
            } else if (lastReply.indexOf("CPFA0DA") >= 0) {
                bResult = true;
                bFolderExist = true;
            } else if (lastReply.indexOf("CPFA09C") >= 0) {
                logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.");
                JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } else {
                logger.severe("An error occured while testing for folder existance: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            sCheck = "QSYS/CHKIN OBJ(''%1'')";
            if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
                logger.severe("An error occured releasing lock on the IFS object: " + sFolderPath + " The error is: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + sFolderPath + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            } else {
                logger.severe("The folder to install into: " + sFolderPath + " is an object, that is NOT a folder.");
                JOptionPane.showMessageDialog(null, "The folder to install into:\n\n" + sFolderPath + "\n\nis an object, that is NOT a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }

        // An absent folder is created only when bObjCreateTargetFlr is set; otherwise this object
        // fails.
        if (bResult && !bFolderExist) {
            bResult = false;
            if (bObjCreateTargetFlr) {
                if (!executeCmdHh("QSYS/MD DIR(''" + sFolderPath + "'')")) {
                    logger.severe("An error occurred while creating the folder " + sFolderPath + " The error(s) is(are)" + formatReplyStrings());
                    JOptionPane.showMessageDialog(null, "An error occurred while creating the folder\n\n" + sFolderPath + "\n\nThe error(s) is(are)" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                } else {
                    bResult = true;
                }
            } else {
                logger.severe("The folder " + sFolderPath + " does not exist.");
                JOptionPane.showMessageDialog(null, "The folder\n\n" + sFolderPath + "\n\ndoes not exist.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }

        // Probes the object itself. A successful CHKOUT means it exists, and it is checked back in
        // at once. Any failing probe is taken as the object being absent.
        if (bResult) {
            sCheck = "QSYS/CHKOUT OBJ(''%1'')";
            if (executeCmdHh(sCheck.replace("%1", sFolderPath + "/" + sObjName))) {
                bObjExist = true;
                bResult = true;
                sCheck = "QSYS/CHKIN OBJ(''%1'')";
                // A failed CHKIN is only reported; bResult stays true and the exists option still
                // applies.
                if (!executeCmdHh(sCheck.replace("%1", sFolderPath + "/" + sObjName))) {
                    logger.severe("An error occured releasing lock on the IFS object: " + sFolderPath + " The error is: " + formatReplyStrings());
                    JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + sFolderPath + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                bResult = true;
            }
        }

        if (bResult) {
            if (bObjExist) {
                // Reset so only the chosen case can allow the restore. An option matching no case
                // leaves false.
                bResult = false;
                switch (iObjExistOpt) {
                    // Abort install
                    case OneObject.IFSEXISTSTOP:
                        logger.info("Dialog to user: The object: " + sFolderPath + "/" + sObjName + " Already exists.");
                        JOptionPane.showMessageDialog(null, "The object:\n\n" + sFolderPath + "/" + sObjName + "\n\nAlready exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        break;
                    // Manual rename into alternate
                    case OneObject.IFSEXISTCHANGENAME:
                        String sNewPath;

                        // New sub-folder names are tried beside the current folder, so for
                        // /home/app the prompt asks for a name under /home/.
                        position = sFolderPath.lastIndexOf("/");
                        if (position >= 0) {
                            sNewPath = sFolderPath.substring(0, position + 1);
                        } else {
                            sNewPath = sObjInstallPathName;
                        }

                        String sObjPathName = sObjInstallPathName;

                        // Loops until a usable folder is found or the dialog is cancelled. An
                        // absent folder is created and chosen when creation is allowed; otherwise
                        // the user is asked again. In an existing folder, an object that checks
                        // out means a clash and a new prompt. A CPFA0A9 reply for the object
                        // chooses that folder, and other errors end the loop.
                        while (sObjPathName != null) {
                            logger.info("Dialog to user: The folder '" + sObjPathName + "' in path: " + sNewPath + " Already contains an object called '" + sObjName + "'. Enter a new sub-folder name to install into:");
                            sObjPathName = JOptionPane.showInputDialog("The folder '" + sObjPathName + "' in path:\n\n" + sNewPath + "\n\nalready contains an object called '" + sObjName + "'.\n\nEnter a new sub-folder name to install into:", sObjPathName);
                            logger.info("Reply from user: " + sObjPathName);

                            if (sObjPathName != null) {
                                sCheck = "QSYS/CHKOUT OBJ(''%1'')";
                                sFolderPath = sNewPath + sObjPathName;
                                if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
                                    if (lastReply.indexOf("CPFA0A9") >= 0) {
                                        if (bObjCreateTargetFlr) {
                                            if (!executeCmdHh("QSYS/MD DIR(''" + sFolderPath + "'')")) {
                                                logger.severe("An error occurred while creating the folder " + sFolderPath + " The error(s) is(are)" + formatReplyStrings());
                                                JOptionPane.showMessageDialog(null, "An error occurred while creating the folder\n\n" + sFolderPath + "\n\nThe error(s) is(are)" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                                continue;
                                            } else {
                                                bResult = true;
                                                break;
                                            }
                                        } else {
                                            continue;
                                        }
                                    } else if (lastReply.indexOf("CPFA0DA") >= 0) {
                                        sCheck = "QSYS/CHKOUT OBJ(''%1'')";
                                        if (executeCmdHh(sCheck.replace("%1", sFolderPath + "/" + sObjName))) {
                                            sCheck = "QSYS/CHKIN OBJ(''%1'')";
                                            if (!executeCmdHh(sCheck.replace("%1", sFolderPath + "/" + sObjName))) {
                                                logger.severe("An error occured releasing lock on the IFS object: " + sFolderPath + " The error is: " + formatReplyStrings());
                                                JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + sFolderPath + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                                break;
                                            }
                                        } else if (lastReply.indexOf("CPFA0A9") >= 0) {
                                            bResult = true;
                                            break;
                                        } else if (lastReply.indexOf("CPFA0DA") >= 0) {

                                        } else {
                                            logger.severe("An error occured while testing for folder existance: " + formatReplyStrings());
                                            JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                            break;
                                        }
                                    } else if (lastReply.indexOf("CPFA09C") >= 0) {
                                        logger.severe("The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.");
                                        JOptionPane.showMessageDialog(null, "The userprofile you have entered is not authorized to use the IFS folder '" + sFolderPath + "'.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        continue;
                                    } else {
                                        logger.severe("An error occured while testing for folder existance: " + formatReplyStrings());
                                        JOptionPane.showMessageDialog(null, "An error occured while testing for folder existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    }
                                } else {
                                    sCheck = "QSYS/CHKIN OBJ(''%1'')";
                                    if (!executeCmdHh(sCheck.replace("%1", sFolderPath))) {
                                        logger.severe("An error occured releasing lock on the IFS object: " + sFolderPath + " The error is: " + formatReplyStrings());
                                        JOptionPane.showMessageDialog(null, "An error occured releasing lock on the IFS object:\n\n" + sFolderPath + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    } else {
                                        logger.severe("An object with the name: " + sFolderPath + " Exists and it is a file. It cannot be replaced by a folder.");
                                        JOptionPane.showMessageDialog(null, "An object with the name:\n\n" + sFolderPath + "\n\nExists and it is a file. It cannot be replaced by a folder.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            }
                        }
                        break;
                    // Autooverwrite
                    case OneObject.IFSEXISTOVERWRITE:
                        logger.info("Dialog to user: The object: " + sFolderPath + "/" + sObjName + " Already exists on the host. The object will be overwritten when you click OK.");
                        iDlgRes = JOptionPane.showConfirmDialog(null, "The object:\n\n" + sFolderPath + "/" + sObjName + "\n\nAlready exists on the host.\n\nThe object will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                        logger.info("Reply from user: " + iDlgRes);
                        if (iDlgRes == JOptionPane.OK_OPTION) {
                            // RMVLNK removes the existing object, so RST can restore it under the
                            // same name.
                            if (!executeCmdHh("QSYS/RMVLNK OBJLNK(''" + sFolderPath + "/" + sObjName + "'')")) {
                                logger.severe("An error occured while trying to delete object: " + sFolderPath + "/" + sObjName + " The error is: " + formatReplyStrings());
                                JOptionPane.showMessageDialog(null, "An error occured while trying to delete object:\n\n" + sFolderPath + "/" + sObjName + "\n\nThe error is:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                            } else {
                                bResult = true;
                            }
                        }
                        break;
                }
            }
        }
        if (bResult) {
            bResult = false;
            if (uploadResourceSavefile("/data/g" + groupIndex + "o" + objectIndex + ".savf", sPath2SavF)) {
                progressValues[0] = 50;
                progressValues[1] = doneObjects * 100 / totalObjects;
                publish(new Integer[][]{progressValues});
                sCmd = "QSYS/RST DEV(''" + sPath2SavF + "'') OBJ((''" + sObjPath + "'' *INCLUDE ''" + sFolderPath + "/" + sObjName + "''))";
                if (!executeCmdHh(sCmd)) {
                    logger.severe("An error occured while restoring folder: " + formatReplyStrings());
                    JOptionPane.showMessageDialog(null, "An error occured while restoring folder:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                } else {
                    bResult = true;
                }
            } else {
                logger.severe("An error occured while transfering savefile to host: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }
        logger.info("End Restoreifsobj: " + bResult);
        return bResult;
    }

    /**
     * Restores one object, or one file member, into its own library or another, creating the
     * target library when allowed. The aspName parameter hides the field of the same name. Returns
     * true when the target was free or cleared and RSTOBJ succeeded or reported only security
     * changes.
     */
    private boolean restoreObject(String sObjPath, boolean bObjInstallAltPath, String sObjInstallPathName, int iObjExistOpt, boolean bObjCreateTargetFlr, String saveFileName, String sPath2SavF, String aspName) {
        String newLibName = "";

        String sCmd = "";
        String sCheck = "";
        boolean bResult = false;

        int iDlgRes;

        logger.info("Start Restoreobj.");
        // Cleared first, so a member or type from the previous object cannot leak into this one's
        // commands.
        libName = "";
        objName = "";
        objType = "";
        memberName = "";

        logger.info("Start Extractobj.");
        // Drops the ten characters of /QSYS.LIB/ and splits the rest.
        // /QSYS.LIB/APP.LIB/CUST.FILE/M1.MBR gives APP, CUST, *FILE and member M1, and without a
        // third part memberName stays empty. The path needs a library part and a dotted object
        // part, or the array access throws.
        String[] parts = sObjPath.substring(10).toUpperCase().split("/");        

        libName = parts[0].split("\\.")[0];
        objName = parts[1].split("\\.")[0];
        objType = "*" + parts[1].split("\\.")[1];
        if (parts.length >= 3) {
            memberName = parts[2].split("\\.")[0];
        }
        logger.info("End Extractobj: " + libName + ", " + objName + ", " + objType + ", " + memberName);

        // If an alternate install name is given then substitute libName with this name
        if (bObjInstallAltPath) {
            // The alternate name is uppercased; names typed later in the rename dialog are used as
            // entered.
            newLibName = sObjInstallPathName.toUpperCase();
        } else {
            newLibName = libName;
        }

        // The target library is checked first. A CPF9801 reply counts as absent, and the library
        // is then created with CRTLIB only when bObjCreateTargetFlr is set.
        if (!executeCmdHh("QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)".replace("%1", "QSYS/" + newLibName).replace("%2", "*LIB"))) {
            if (lastReply.indexOf("CPF9801") >= 0) {
                if (bObjCreateTargetFlr) {
                    if (!executeCmdHh("QSYS/CRTLIB LIB(" + newLibName + ") Text(''Created by iInstall Reborn Installer'')")) {
                        logger.severe("An error occured while creating library '" + newLibName + "': " + formatReplyStrings());
                        JOptionPane.showMessageDialog(null, "An error occured while creating library '" + newLibName + "':\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    } else {
                        bResult = true;
                    }
                } else {
                    logger.severe("The library '" + newLibName + "' does not exist. The object cannot be installed.");
                    JOptionPane.showMessageDialog(null, "The library '" + newLibName + "' does not exist. The object cannot be installed.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                logger.severe("An error occured while testing for library existance: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            bResult = true;
        }

        sCheck = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";

        // The object check names the target library, not the one in the path, so it finds what the
        // restore would replace.
        sCheck = sCheck.replace("%1", newLibName + "/" + objName);
        sCheck = sCheck.replace("%2", objType);

        // For a member the check also names it, so it succeeds only when that member is there.
        if (!memberName.isEmpty()) {
            sCheck = sCheck + " MBR(" + memberName + ")";
        }

        // A failed object check counts as "free to restore" and leaves bResult as the library
        // check above set it; once that check has failed, the object is not checked at all.
        if (bResult && executeCmdHh(sCheck)) {
            // bResult is true on entry, so an option value matching no case lets the restore go
            // ahead.
            switch (iObjExistOpt) {
                case OneObject.IFSEXISTSTOP:
                    logger.info("Dialog to user: The object '" + newLibName + "/" + objName + " TYPE(" + objType + ")' already exists.");
                    JOptionPane.showMessageDialog(null, "The object '" + newLibName + "/" + objName + " TYPE(" + objType + ")' already exists.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                    bResult = false;
                    break;
                case OneObject.IFSEXISTCHANGENAME:
                    String sDialogKeyword = "";

                    // Asks for another target library until one can be used. An absent library is
                    // created when allowed, and a failed create ends the loop after its error;
                    // otherwise the user is asked for an existing one. An existing library without
                    // the object is chosen. Each prompt offers the last name entered, and
                    // cancelling returns null and ends with false.
                    while (newLibName != null) {
                        if (bObjCreateTargetFlr) {
                            sDialogKeyword = "(will be created if it does not exist)";
                        } else {
                            sDialogKeyword = "(must exist)";
                        }

                        logger.info("Dialog to user : The library '" + newLibName + "' already contains the object '" + objName + " TYPE(" + objType + ")'.\n\nEnter a new library " + sDialogKeyword + " to install into:");
                        newLibName = JOptionPane.showInputDialog("The library '" + newLibName + "' already contains the object '" + objName + " TYPE(" + objType + ")'.\n\nEnter a new library " + sDialogKeyword + " to install into:", newLibName);
                        logger.info("Reply from user: " + newLibName);
                        if (newLibName == null) {
                            bResult = false;
                            break;
                        }

                        sCheck = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";

                        if (!executeCmdHh(sCheck.replace("%1", "QSYS/" + newLibName).replace("%2", "*LIB"))) {
                            if (lastReply.indexOf("CPF9801") >= 0) {
                                if (bObjCreateTargetFlr) {
                                    if (!executeCmdHh("QSYS/CRTLIB LIB(" + newLibName + ") Text(''Created by iInstall Reborn Installer'')")) {
                                        logger.severe("An error occured while creating library '" + newLibName + "': " + formatReplyStrings());
                                        JOptionPane.showMessageDialog(null, "An error occured while creating library '" + newLibName + "':\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        break;
                                    } else {
                                        bResult = true;
                                        break;
                                    }
                                } else {
                                    logger.info("Dialog to user: The library '" + newLibName + "' does not exist.\n\nPlease enter the name of an existing library.");
                                    JOptionPane.showMessageDialog(null, "The library '" + newLibName + "' does not exist.\n\nPlease enter the name of an existing library.", "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                }
                            } else if (formatReplyStrings() != "") {
                                logger.severe("An error occured while testing for library existance:\n\n" + formatReplyStrings());
                                JOptionPane.showMessageDialog(null, "An error occured while testing for library existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                            }
                        } else { // If the lib exist, check again for the object existance
                            sCheck = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
                            if (!executeCmdHh(sCheck.replace("%1", newLibName + "/" + objName).replace("%2", objType))) {
                                if (lastReply.indexOf("CPF9801") >= 0) {
                                    bResult = true;
                                    break;
                                } else {
                                    logger.severe("An error occured while testing for object existance: " + formatReplyStrings());
                                    JOptionPane.showMessageDialog(null, "An error occured while testing for object existance:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    break;
                case OneObject.IFSEXISTOVERWRITE:
                    // Members and whole objects get different confirmation texts. The answer is
                    // logged as the JOptionPane option code.
                    if (memberName.isEmpty()) {
                        logger.info("Dialog to user: The object '" + newLibName + "/" + objName + " TYPE(" + objType + ")' already exists on the host.\n\nThe object will be overwritten when you click OK.");
                        iDlgRes = JOptionPane.showConfirmDialog(null, "The object '" + newLibName + "/" + objName + " TYPE(" + objType + ")' already exists on the host.\n\nThe object will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                    } else {
                        logger.info("Dialog to user: The file member '" + newLibName + "/" + objName + "(" + memberName + ")' already exists on the host.\n\nThe object will be overwritten when you click OK.");
                        iDlgRes = JOptionPane.showConfirmDialog(null, "The file member '" + newLibName + "/" + objName + "(" + memberName + ")' already exists on the host.\n\nThe object will be overwritten when you click OK.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                    }
                    logger.info("Reply from user: " + iDlgRes);
                    if (iDlgRes == JOptionPane.OK_OPTION) {
                        boolean bDeleteBeforeRestore = false;
                        // Perform check for physical file having lf build over it, and let the user handle it:
                        if (objType.equals("*FILE")) {
                            String sIsMember = "";
                            boolean bMemberExists = false;
                            boolean bIsFile = false;

                            // CHKOBJ with MBR(*FIRST) sorts the file. Success or CPF9815 is
                            // treated as a file with members. CPD2168 means a file with no
                            // members, which is erased here. CPF9801 means the restore goes ahead
                            // without a delete, and any other reply fails the object.
                            sIsMember = "QSYS/CHKOBJ %1 OBJTYPE(%2) AUT(*ALL)";
                            sIsMember = sIsMember.replace("%1", newLibName + "/" + objName);
                            sIsMember = sIsMember.replace("%2", objType);
                            sIsMember = sIsMember + " MBR(*FIRST)";
                            if (!executeCmdHh(sIsMember)) {
                                if (lastReply.indexOf("CPF9815") >= 0) {
                                    bMemberExists = true;
                                    bIsFile = true;
                                }
                                // CPD2168: the file has no members, so it is erased directly
                                if (lastReply.indexOf("CPD2168") >= 0) {
                                    bMemberExists = false;
                                    bIsFile = true;
                                    // The member-less file is erased by its IFS path, written with
                                    // backslashes: APP/CUST gives \QSYS.LIB\APP.LIB\CUST.FILE.
                                    if (!executeCmdHh("QSYS/ERASE OBJLNK(''\\QSYS.LIB\\" + newLibName + ".LIB\\" + objName + ".FILE'')")) {
                                        logger.severe("An error occured while trying to delete device file '" + newLibName + "/" + objName + " TYPE(" + objType + ")':\n\n" + formatReplyStrings());
                                        JOptionPane.showMessageDialog(null, "An error occured while trying to delete device file '" + newLibName + "/" + objName + " TYPE(" + objType + ")':\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                        bResult = false;
                                        bDeleteBeforeRestore = false;
                                    }
                                    bDeleteBeforeRestore = false;
                                }
                                if (lastReply.indexOf("CPF9801") >= 0) {
                                    bIsFile = true;
                                }

                                if (!bIsFile) {
                                    logger.severe("An error occured while trying to check for object '" + newLibName + "/" + objName + " TYPE(" + objType + ")':\n\n" + formatReplyStrings());
                                    JOptionPane.showMessageDialog(null, "An error occured while trying to check for object '" + newLibName + "/" + objName + " TYPE(" + objType + ")':\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                    bResult = false;
                                    bDeleteBeforeRestore = false;
                                }
                            } else {
                                bMemberExists = true;
                            }

                            if (bMemberExists) {
                                // A named member is removed on its own; a whole file first has its logical files checked
                                if (!memberName.isEmpty()) {
                                    bDeleteBeforeRestore = true;
                                } else {
                                    // Helper mode D is called with the library and file, and
                                    // formatReplyStrings unpacks its reply as the list of logical
                                    // files. lastReply is only filled when the call fails. A
                                    // successful call therefore gives an empty list, and the file
                                    // is deleted without asking.
                                    sCmd = "CALL QTEMP/IIRIHHCL ('%1' '%2' '%3' '%4')";
                                    sCmd = sCmd.replace("%1", "D");
                                    sCmd = sCmd.replace("%2", newLibName);
                                    sCmd = sCmd.replace("%3", objName);
                                    executeCmd(sCmd);
                                    String lfList = formatReplyStrings();

                                    if (lfList.isEmpty()) {
                                        bDeleteBeforeRestore = true;
                                    } else {
                                        logger.info("Dialog to user: The physical file '" + newLibName + "/" + objName + "' that exists, have these *LF build over it:\n\n" + lfList + "\n\nThey will be deleted in order to install the file.\n\nIf you are in doubt if that is ok");
                                        iDlgRes = JOptionPane.showConfirmDialog(null, "The physical file '" + newLibName + "/" + objName + "' that exists, have these *LF build over it:\n\n" + lfList + "\n\nThey will be deleted in order to install the file.\n\nIf you are in doubt if that is ok, contact your supplier.", "iInstall Reborn - Installer", JOptionPane.OK_CANCEL_OPTION);
                                        // Refusing ends this object with false; OK goes on to the
                                        // mode E delete.
                                        if (iDlgRes == JOptionPane.OK_OPTION) {
                                            bDeleteBeforeRestore = true;
                                        } else {
                                            bResult = false;
                                            bDeleteBeforeRestore = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            bDeleteBeforeRestore = true;
                        }

                        // Deletes what the restore will replace. A whole *FILE goes through helper
                        // mode E and a member through RMVM. Any other type uses DLT plus the type
                        // without its asterisk, so *PGM gives DLTPGM APP/PGM1. *QRYDFN and *MODULE
                        // are mapped to DLTQRY and DLTMOD, since the general rule would give
                        // DLTQRYDFN and DLTMODULE.
                        if (bDeleteBeforeRestore) {
                            logger.info("Start Deleteobj.");
                            boolean bResult2;
                            String cmd;

                            if (objType.equals("*FILE")) {
                                if (memberName.isEmpty()) {
                                    cmd = "CALL QTEMP/IIRIHHCL ('%1' '%2' '%3' '%4')";
                                    cmd = cmd.replace("%1", "E");
                                    cmd = cmd.replace("%2", newLibName);
                                    cmd = cmd.replace("%3", objName);
                                    bResult2 = executeCmd(cmd);
                                } else {
                                    cmd = "RMVM FILE(" + newLibName + "/" + objName + ") MBR(" + memberName + ")";
                                    bResult2 = executeCmdHh(cmd);
                                }
                            } else {
                                if (objType.equals("*QRYDFN")) {
                                    cmd = "DLTQRY " + newLibName + "/" + objName;
                                } else if (objType.equals("*MODULE")) {
                                    cmd = "DLTMOD " + newLibName + "/" + objName;
                                } else {
                                    cmd = "DLT" + objType.substring(1) + " " + newLibName + "/" + objName;
                                }
                                bResult2 = executeCmdHh(cmd);
                            }
                            logger.info("End Deleteobj: " + bResult2);
                            // The result of the delete alone decides bResult from here on.
                            if (!bResult2) {
                                logger.severe("An error occured while trying to delete object '" + newLibName + "/" + objName + " TYPE(" + objType + ")': " + formatReplyStrings());
                                JOptionPane.showMessageDialog(null, "An error occured while trying to delete object '" + newLibName + "/" + objName + " TYPE(" + objType + ")':\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                                bResult = false;
                            } else {
                                bResult = true;
                            }
                        }
                    } else {
                        bResult = false;
                    }
                    break;
            }
        }

        if (bResult) {
            if (uploadResourceSavefile("/data/g" + groupIndex + "o" + objectIndex + ".savf", sPath2SavF)) {
                progressValues[0] = 50;
                progressValues[1] = doneObjects * 100 / totalObjects;
                publish(new Integer[][]{progressValues});
                // For member M1 of CUST.FILE from APP into APP2 with aspName ASP1 this builds
                // QSYS/RSTOBJ OBJ(CUST) OBJTYPE(*FILE) DEV(*SAVF) SAVF(QGPL/IIRI1) SAVLIB(APP)
                // RSTLIB(APP2) RSTASP(ASP1) FILEMBR((*ALL (M1))) MBROPT(*ALL).
                sCmd = "QSYS/RSTOBJ OBJ(" + objName + ") OBJTYPE(" + objType + ") DEV(*SAVF) SAVF(" + saveFileName + ") SAVLIB(" + libName + ") RSTLIB(" + newLibName + ")";

                if (!aspName.isEmpty()) {
                    sCmd = sCmd + " RSTASP(" + aspName + ")";
                }

                if (!memberName.isEmpty()) {
                    sCmd = sCmd + " FILEMBR((*ALL (" + memberName + "))) MBROPT(*ALL)";
                }

                if (!executeCmdHh(sCmd)) {
                    // CPF3848 only reports security changes, the restore itself went through
                    String sResult = formatReplyStrings();
                    if (sResult.indexOf("CPF3848") >= 0) {
                        logger.info("Security changes during restore: " + sResult);
                        JOptionPane.showMessageDialog(null, "Security changes during restore:\n\n" + sResult, "iInstall Reborn - Installer", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        logger.severe("An error occured while restoring library: " + sResult);
                        JOptionPane.showMessageDialog(null, "An error occured while restoring library:\n\n" + sResult, "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                        bResult = false;
                    }
                }
            } else {
                logger.severe("An error occured while transfering savefile to host: " + formatReplyStrings());
                JOptionPane.showMessageDialog(null, "An error occured while transfering savefile to host:\n\n" + formatReplyStrings(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
                bResult = false;
            }
        }
        logger.info("End Restoreobj: " + bResult);
        return bResult;
    }

    /**
     * Runs a command through QTEMP/IIRIHHCL in mode C instead of directly, so callers can unpack
     * its failure replies with formatReplyStrings. The command gets its length as three
     * zero-padded digits in front and seven blanks and an asterisk behind. QSYS/DLTF QGPL/IIRI1
     * has 20 characters and becomes 020QSYS/DLTF QGPL/IIRI1       *. %03d only pads, so 1000 or
     * more characters would give four digits.
     */
    private boolean executeCmdHh(String sCmd) {
        String sCmdLen = "";
        String sCmdString = "";
        logger.info("Start Executecmdhh.");
        sCmdLen = String.format("%03d", sCmd.length());
        sCmdString = sCmdLen + sCmd + "       *";

        // The wrapped command sits inside a quoted CL parameter, which is why callers double their
        // apostrophes.
        sCmd = "CALL QTEMP/IIRIHHCL ('%1' '%2' '%3' '%4')";
        sCmd = sCmd.replace("%1", "C");
        sCmd = sCmd.replace("%4", sCmdString);
        boolean result = executeCmd(sCmd);
        logger.info("End Executecmdhh: " + result);
        return result;
    }

    /**
     * Sends the command as RCMD and returns whether the reply was a positive completion. On
     * failure every reply line is added to lastReply, each ending in a newline. An exception is
     * shown in a dialog and gives false with lastReply empty.
     */
    private boolean executeCmd(String sCmd) {
        boolean bResult = false;
        logger.info("Start Executecmd.");
        logger.info("Command to execute on FTP server: " + sCmd);
        lastReply = "";
        if (secure) {
            try {
                bResult = secureFtp.doCommand("RCMD", sCmd);
                if (!bResult) {
                    for (String s : secureFtp.getReplyStrings()) {
                        lastReply = lastReply + s + "\n";
                    }
                }
            } catch (Exception e) {
                logger.severe("An error occurred while executing a command on the FTP server: " + e.toString());
                JOptionPane.showMessageDialog(null, "An error occurred while executing a command on the FTP server:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            try {
                bResult = standardFtp.doCommand("RCMD", sCmd);
                if (!bResult) {
                    for (String s : standardFtp.getReplyStrings()) {
                        lastReply = lastReply + s + "\n";
                    }
                }
            } catch (Exception e) {
                logger.severe("An error occurred while executing a command on the FTP server: " + e.toString());
                JOptionPane.showMessageDialog(null, "An error occurred while executing a command on the FTP server:\n\n" + e.toString(), "iInstall Reborn - Installer", JOptionPane.ERROR_MESSAGE);
            }
        }
        logger.info("Reply from FTP server: " + lastReply);
        logger.info("End Executecmd: " + bResult);
        return bResult;
    }

    /**
     * Unpacks helper replies. After the first ** comes a three-digit message count, then for each
     * message a three-digit length and that many characters: **002003ABC002DE gives ABC and DE on
     * separate lines. Without ** the raw lastReply is returned, which is empty after a successful
     * command. Bad digits or short text throw from parseInt or substring.
     */
    private String formatReplyStrings() {
        int idx = 0;
        String rids = "";

        logger.info("Start FormatReplyStrings.");
        idx = lastReply.indexOf("**");

        if (idx >= 0) {
            idx += 2;
            String nms = lastReply.substring(idx, idx + 3);
            int nos = Integer.parseInt(nms);

            idx += 3;
            rids = "";

            int lrids;
            while (nos > 0) {
                String lrs = lastReply.substring(idx, idx + 3);
                lrids = Integer.parseInt(lrs);

                idx += 3;
                rids += lastReply.substring(idx, idx + lrids);

                // The newline goes only between messages, so the result never ends with one.
                if (nos > 1) {
                    rids += "\n";
                }

                idx += lrids;
                nos--;
            }
            logger.info("End FormatReplyStrings: " + rids);
            return rids;
        } else {
            logger.info("End FormatReplyStrings: " + lastReply);
            return lastReply;
        }
    }

    /**
     * Finds the quoted V/R/M version in the system type text and returns it as six digits: text
     * containing "V1R2M3" gives 010203. NumberFormat parses the leading digits of each remainder
     * and stops at the next letter. A marker that is missing or at index 0, or a parse failure,
     * gives 000000.
     */
    private String getHostOsVersion(String s) {
        int v, r, m, idx = 0;
        this.logger.info("Start Gethostosversion.");
        idx = s.indexOf("\"V");
        if (idx > 0) {
            try {
                v = NumberFormat.getInstance().parse(s.substring(idx + 2)).intValue();
                idx = s.indexOf("R", idx + 2);
                if (idx > 0) {
                    r = NumberFormat.getInstance().parse(s.substring(idx + 1)).intValue();
                    idx = s.indexOf("M", idx + 1);
                    if (idx > 0) {
                        m = NumberFormat.getInstance().parse(s.substring(idx + 1)).intValue();
                        this.logger.info("End Gethostosversion: " + String.format("%02d", v) + String.format("%02d", r) + String.format("%02d", m));
                        return String.format("%02d", v) + String.format("%02d", r) + String.format("%02d", m);
                    }
                }
            } catch (ParseException e) {}
        }
        this.logger.info("End Gethostosversion: 000000");
        return "000000";
    }

    /**
     * Strips the ten characters of /QSYS.LIB/ and the last four of .LIB, then uppercases:
     * /qsys.lib/app.lib gives APP. The path must be at least 14 characters long or substring
     * throws.
     */
    private String extractLib(String s) {
        String result = "";
        logger.info("Start Extractlib.");
        s = s.substring(10).toUpperCase();
        result = s.substring(0, s.length() - 4);
        logger.info("End Extractlib: " + result);
        return result;
    }

    /**
     * Runs the whole installation off the event dispatch thread. The Integer that runInstallation
     * returns becomes the worker's result.
     */
    @Override
    protected final Object doInBackground() {
        return runInstallation();
    }

}
