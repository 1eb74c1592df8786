package dk.jw.tools;

import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP reply code checks, handed on to commons-net.
 */
public final class ReplyCodes {

	private ReplyCodes() {
	}

	/**
	 * True for a 2xx reply code.
	 */
	public static boolean isPositiveCompletion(int reply) {
		return FTPReply.isPositiveCompletion(reply);
	}
}
