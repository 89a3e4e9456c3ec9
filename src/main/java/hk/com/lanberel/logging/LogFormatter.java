package hk.com.lanberel.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record for the message log file: time, level, message.
 */
final class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis()))
				+ " " + record.getLevel() + " " + formatMessage(record) + "\n";
	}
}
