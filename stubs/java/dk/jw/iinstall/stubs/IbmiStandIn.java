/*
 * Stand-in for an IBM i host, which cannot be had here: an FTP server on port 21 that answers the
 * installer the way an IBM i's FTP server does. The FTP protocol itself (login, PASV/PORT, STOR,
 * AUTH TLS, PBSZ, PROT) is handed on to Apache FtpServer; this class adds the IBM i replies to
 * SYST, TIME and SITE NAMEFMT, and RCMD, which runs CL commands through ClRunner as file
 * operations on a folder that mirrors the host's integrated file system.
 */
package dk.jw.iinstall.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

public final class IbmiStandIn {

	private IbmiStandIn() {
	}

	/**
	 * Usage: IbmiStandIn folder user password. Listens on 127.0.0.1, port 21, until stopped.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Usage: IbmiStandIn <folder> <user> <password>");
			System.exit(2);
		}
		start(new File(args[0]), args[1], args[2]);
		System.out.println("IBM i stand-in listening on 127.0.0.1 port 21, folder " + new File(args[0]).getAbsolutePath());
	}

	/**
	 * Starts the server on 127.0.0.1, port 21, with one user profile whose home is folder, and makes
	 * /QSYS.LIB/QGPL.LIB there.
	 */
	public static FtpServer start(File folder, String user, String password) throws IOException, FtpException, InterruptedException {
		Files.createDirectories(new File(folder, "QSYS.LIB/QGPL.LIB").toPath());

		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(selfSignedKeystore());
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("standin");
		listener.setSslConfiguration(ssl.createSslConfiguration());
		listener.setImplicitSsl(false);
		serverFactory.addListener("default", listener.createListener());

		CommandFactoryFactory commands = new CommandFactoryFactory();
		commands.addCommand("SYST", reply(215, "OS/400 is the remote operating system. The TCP/IP version is \"V7R4M0\"."));
		// The argument is ignored and the reply never changes, whereas the IBM i FTP server's TIME
		// sets the inactivity timeouts it is given.
		commands.addCommand("TIME", reply(200, "Inactivity timeout is set."));
		// This always answers naming format 1, whatever was asked, while IBM i switches to the
		// format given, 0 or 1.
		commands.addCommand("SITE_NAMEFMT", reply(250, "Now using naming format \"1\"."));
		commands.addCommand("RCMD", (session, context, request) -> {
			session.resetState();
			ClRunner runner = (ClRunner) session.getAttribute(ClRunner.class);
			if (runner == null) {
				runner = new ClRunner(folder);
				session.setAttribute(ClRunner.class, runner);
			}
			DefaultFtpReply reply = runner.reply(request.getArgument());
			System.out.println("RCMD " + request.getArgument() + "\n  -> " + reply.getCode() + " " + reply.getMessage());
			session.write(reply);
		});
		serverFactory.setCommandFactory(commands.createCommandFactory());

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser profile = new BaseUser();
		profile.setName(user);
		profile.setPassword(password);
		profile.setHomeDirectory(folder.getAbsolutePath());
		profile.setAuthorities(Collections.singletonList(new WritePermission()));
		userManager.save(profile);
		serverFactory.setUserManager(userManager);

		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	private static Command reply(int code, String text) {
		return (session, context, request) -> {
			session.resetState();
			session.write(new DefaultFtpReply(code, text));
		};
	}

	/**
	 * A new self-signed certificate for localhost, made with the JDK's keytool in a temporary
	 * folder that is removed when the JVM exits.
	 */
	private static File selfSignedKeystore() throws IOException, InterruptedException {
		File dir = Files.createTempDirectory("ibmi-standin").toFile();
		File keystore = new File(dir, "standin.p12");
		keystore.deleteOnExit();
		dir.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "standin", "-keypass", "standin")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed with exit code " + p.exitValue());
		}
		return keystore;
	}
}
