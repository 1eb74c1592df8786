/*
 * Formats each log record as a single line: the record's own time as yyyy-MM-dd HH:mm:ss, a comma,
 * the level, a colon and the message, ending in a newline.
 */
package dk.jw.iinstall.installer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formatter for the wizard logger.
 * 
 */
final class LogFormatter extends Formatter {

	@Override
	public final String format(final LogRecord record) {
		// A new SimpleDateFormat on each call means no instance is shared between threads.
		final SimpleDateFormat dateTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		final Calendar time = new GregorianCalendar();
		time.setTimeInMillis(record.getMillis());
		return dateTime.format(time.getTime()) + ", " + record.getLevel() + ": "
				+ record.getMessage() + "\n";
	}
}
