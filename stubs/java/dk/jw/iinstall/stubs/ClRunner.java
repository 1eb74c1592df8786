/*
 * Part of the IBM i stand-in (see IbmiStandIn): runs the CL commands that the installer sends
 * with RCMD as file operations on a folder that mirrors the host's integrated file system. A
 * library is /QSYS.LIB/<LIB>.LIB, an object /QSYS.LIB/<LIB>.LIB/<OBJ>.<TYPE>, a member
 * /QSYS.LIB/<LIB>.LIB/<FILE>.FILE/<MBR>.MBR, and an IFS path is itself. One runner serves one
 * FTP session, whose QTEMP holds the helper program IIRIHHCL once it has been restored.
 */
package dk.jw.iinstall.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.ftpserver.ftplet.DefaultFtpReply;

final class ClRunner {

	private static final Pattern HELPER_CALL = Pattern.compile("(?i)CALL\\s+QTEMP/IIRIHHCL\\s*\\((.*)\\)\\s*");
	private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*)'");
	private static final Pattern ALL_MEMBER = Pattern.compile("\\(\\*ALL \\((\\w+)\\)\\)");
	private static final Pattern KEYWORD = Pattern.compile("(?s)([A-Za-z]+)\\((.*)\\)");

	private final File root;
	private boolean helpersRestored = false;

	ClRunner(File root) {
		this.root = root;
	}

	/**
	 * The FTP reply to "RCMD command": 250 on success, 550 with the message on failure. Through
	 * the helper IIRIHHCL a failure comes as "**NNN" and then "LLL<text>" for each message.
	 */
	DefaultFtpReply reply(String command) throws IOException {
		Matcher call = HELPER_CALL.matcher(command);
		if (!call.matches()) {
			String failure = run(command);
			return failure == null ? new DefaultFtpReply(250, "Command ran.") : new DefaultFtpReply(550, failure);
		}
		if (!helpersRestored) {
			return new DefaultFtpReply(550, "CPD0170 Program IIRIHHCL in library QTEMP not found.");
		}
		List<String> parms = quoted(call.group(1));
		String failure = null;
		if (parms.get(0).equals("C")) {
			// '<NNN><command>       *': the length counts the command as quoted in the CALL, so
			// the command is taken up to the closing '*' instead.
			String text = parms.get(3).substring(3);
			failure = run(text.substring(0, text.lastIndexOf('*')).trim());
		} else if (parms.get(0).equals("E")) {
			failure = delete(object(parms.get(1), parms.get(2), "*FILE"), "CPF2105 Object " + parms.get(2) + " in " + parms.get(1) + " type *FILE not found.");
		}
		// 'D' lists the logical files over a file: this host has none.
		if (failure == null) {
			return new DefaultFtpReply(250, "IIRIHHCL ended normally.");
		}
		return new DefaultFtpReply(550, String.format("**001%03d%s", failure.length(), failure));
	}

	/**
	 * Runs one CL command; null on success, else "MSGID text".
	 */
	private String run(String command) {
		List<String> tokens = tokens(command.trim());
		String name = tokens.get(0).toUpperCase();
		name = name.substring(name.indexOf('/') + 1);
		List<String> positional = new ArrayList<>();
		Map<String, String> keys = new HashMap<>();
		for (String token : tokens.subList(1, tokens.size())) {
			Matcher m = KEYWORD.matcher(token);
			if (m.matches()) {
				keys.put(m.group(1).toUpperCase(), m.group(2));
			} else {
				positional.add(token);
			}
		}
		try {
			switch (name) {
			case "CHKOBJ": {
				String[] obj = qualified(positional.get(0));
				String type = keys.get("OBJTYPE").toUpperCase();
				// Any command in QSYS passes in this stub, unlike IBM i, whose CHKOBJ reports
				// CPF9801 when the object is missing.
				if (obj[0].equals("QSYS") && type.equals("*CMD")) {
					return null;
				}
				File f = object(obj[0], obj[1], type);
				String mbr = keys.get("MBR");
				if (mbr != null && !mbr.equalsIgnoreCase("*FIRST")) {
					f = new File(f, mbr.toUpperCase() + ".MBR");
				}
				return f.exists() ? null : "CPF9801 Object " + obj[1] + " in library " + obj[0] + " not found.";
			}
			case "CRTSAVF": {
				String[] file = qualified(first(positional, keys, "FILE"));
				File f = object(file[0], file[1], "*FILE");
				if (!f.getParentFile().isDirectory()) {
					return "CPF9810 Library " + file[0] + " not found.";
				}
				return f.createNewFile() ? null : "CPF5813 File " + file[1] + " in library " + file[0] + " already exists.";
			}
			case "DLTF": {
				String[] file = qualified(first(positional, keys, "FILE"));
				return delete(object(file[0], file[1], "*FILE"), "CPF2105 Object " + file[1] + " in " + file[0] + " type *FILE not found.");
			}
			case "RSTOBJ": {
				String missing = saveFileMissing(keys.get("SAVF"));
				if (missing != null) {
					return missing;
				}
				String obj = first(positional, keys, "OBJ").toUpperCase();
				if (obj.equals("*ALL")) {
					// The installer restores its helper programs this way, into QTEMP.
					helpersRestored = true;
					// Nothing is restored in this stub, unlike IBM i's RSTOBJ, which restores the
					// saved objects; only the flag is set.
					return null;
				}
				File f = object(keys.get("RSTLIB"), obj, keys.get("OBJTYPE"));
				Matcher member = ALL_MEMBER.matcher(keys.getOrDefault("FILEMBR", ""));
				if (member.find()) {
					f = new File(f, member.group(1).toUpperCase() + ".MBR");
				}
				Files.createDirectories(f.getParentFile().toPath());
				f.createNewFile();
				return null;
			}
			case "RSTLIB": {
				String missing = saveFileMissing(keys.get("SAVF"));
				if (missing != null) {
					return missing;
				}
				// Only an empty library folder is made, unlike IBM i's RSTLIB, which also restores
				// the library's objects.
				Files.createDirectories(library(keys.get("RSTLIB")).toPath());
				return null;
			}
			case "RST": {
				List<String> dev = quoted(keys.get("DEV"));
				if (!ifs(dev.get(0)).isFile()) {
					return "CPFA0A9 Object not found. Object is " + dev.get(0) + ".";
				}
				List<String> objects = quoted(keys.get("OBJ"));
				String target = objects.get(objects.size() - 1);
				File f = ifs(target);
				if (f.getName().contains(".")) {
					Files.createDirectories(f.getParentFile().toPath());
					f.createNewFile();
				} else {
					Files.createDirectories(f.toPath());
				}
				return null;
			}
			case "CRTLIB": {
				String lib = first(positional, keys, "LIB");
				return library(lib).mkdirs() ? null : "CPF2111 Library " + lib.toUpperCase() + " already exists.";
			}
			case "DLTLIB": {
				String lib = first(positional, keys, "LIB");
				return delete(library(lib), "CPF2110 Library " + lib.toUpperCase() + " not found.");
			}
			case "RMVM": {
				String[] file = qualified(keys.get("FILE"));
				String mbr = keys.get("MBR").toUpperCase();
				return delete(new File(object(file[0], file[1], "*FILE"), mbr + ".MBR"), "CPF3203 Member " + mbr + " of file " + file[1] + " in " + file[0] + " not found.");
			}
			case "MD": {
				File dir = ifs(quoted(keys.get("DIR")).get(0));
				return dir.mkdirs() ? null : "CPFA0A0 Object already exists. Object is " + quoted(keys.get("DIR")).get(0) + ".";
			}
			case "RD":
				return delete(ifs(quoted(keys.get("DIR")).get(0)), "CPFA0A9 Object not found.");
			case "RMVLNK":
			case "ERASE":
				return delete(ifs(quoted(keys.get("OBJLNK")).get(0)), "CPFA0A9 Object not found.");
			case "CHKOUT":
			case "CHKIN": {
				File f = ifs(quoted(keys.get("OBJ")).get(0));
				if (!f.exists()) {
					return "CPFA0A9 Object not found.";
				}
				return f.isDirectory() ? "CPFA0DA Object is a directory." : null;
			}
			case "DLTQRY":
				return deleteObject(positional.get(0), "*QRYDFN");
			case "DLTMOD":
				return deleteObject(positional.get(0), "*MODULE");
			default:
				if (name.startsWith("DLT") && !positional.isEmpty()) {
					return deleteObject(positional.get(0), "*" + name.substring(3));
				}
				return "CPD0030 Command " + name + " in library *LIBL not found.";
			}
		} catch (IOException | RuntimeException e) {
			return "CPF0001 Error found on " + name + " command: " + e;
		}
	}

	/**
	 * The command's first parameter, given by position or by its keyword.
	 */
	private static String first(List<String> positional, Map<String, String> keys, String keyword) {
		return positional.isEmpty() ? keys.get(keyword) : positional.get(0);
	}

	private String deleteObject(String qualifiedName, String type) throws IOException {
		String[] obj = qualified(qualifiedName);
		return delete(object(obj[0], obj[1], type), "CPF2105 Object " + obj[1] + " in " + obj[0] + " type " + type + " not found.");
	}

	private String saveFileMissing(String qualifiedName) {
		String[] file = qualified(qualifiedName);
		return object(file[0], file[1], "*FILE").isFile() ? null : "CPF9812 File " + file[1] + " in library " + file[0] + " not found.";
	}

	/**
	 * Deletes a file or a whole folder; the failure message when it is missing.
	 */
	private static String delete(File f, String missing) throws IOException {
		if (!f.exists()) {
			return missing;
		}
		try (Stream<Path> walk = Files.walk(f.toPath())) {
			for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
		return null;
	}

	private File library(String lib) {
		return new File(root, "QSYS.LIB/" + lib.toUpperCase() + ".LIB");
	}

	private File object(String lib, String obj, String type) {
		String t = type.toUpperCase().substring(1);
		if (t.equals("LIB")) {
			return library(obj);
		}
		return new File(library(lib), obj.toUpperCase() + "." + t);
	}

	private File ifs(String path) {
		return new File(root, path.replace('\\', '/'));
	}

	private static String[] qualified(String name) {
		String[] parts = name.toUpperCase().split("/");
		return parts.length == 2 ? parts : new String[] {"*LIBL", parts[0]};
	}

	/**
	 * The quoted strings in text, with doubled quotes made single.
	 */
	private static List<String> quoted(String text) {
		List<String> result = new ArrayList<>();
		Matcher m = QUOTED.matcher(text);
		while (m.find()) {
			result.add(m.group(1).replace("''", "'"));
		}
		return result;
	}

	/**
	 * Splits a command on the blanks that are outside quotes and parentheses.
	 */
	private static List<String> tokens(String command) {
		List<String> result = new ArrayList<>();
		StringBuilder token = new StringBuilder();
		int depth = 0;
		boolean inQuotes = false;
		for (char c : command.toCharArray()) {
			if (c == '\'') {
				inQuotes = !inQuotes;
			} else if (!inQuotes && c == '(') {
				depth++;
			} else if (!inQuotes && c == ')') {
				depth--;
			}
			if (c == ' ' && !inQuotes && depth == 0) {
				if (token.length() > 0) {
					result.add(token.toString());
					token.setLength(0);
				}
			} else {
				token.append(c);
			}
		}
		if (token.length() > 0) {
			result.add(token.toString());
		}
		return result;
	}
}
