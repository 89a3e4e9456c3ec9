/*
 * Sets up one global java.util.logging logger that writes to message.log in the app's file
 * directory. Logging happens only while ExtendedApplication.fileLogEnabled is true, and
 * LogFormatter gives one line per record.
 */
package hk.com.lanberel.logging;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.UiUtils;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AppLogger extends Logger {

	public static final AppLogger aGlobal = new AppLogger("lanberel_global");
	static String lastLoggingMessage = null;

	public static String getLastLoggingMessage() {
		return lastLoggingMessage;
	}

	/**
	 * All setup happens here, once, when aGlobal is created. Any Throwable is printed and
	 * swallowed, so building the logger never fails class loading.
	 */
	private AppLogger(String name) {
		super(name, null);

		try {
			if ( ExtendedApplication.fileLogEnabled ) {
			
				// Records go only to the file handler, not to the console handlers of the parent
				// loggers.
				setUseParentHandlers(false);
				LogFormatter logFormatter = new LogFormatter();

                FileHandler fileHandler = null;
                try {
                    new StringBuilder("CreateLogger at Path : ").append(UiUtils.getFileDirPathName());

                    // The true argument makes each run append to the existing log file.
                    fileHandler = new FileHandler( UiUtils.getFileDirPathName() + "/message.log", true);

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The no-argument handler takes its file pattern from the LogManager
                        // properties.
                        fileHandler = new FileHandler();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

				// handler catch all logging.
				fileHandler.setLevel(Level.ALL);
				fileHandler.setFormatter(logFormatter);

				this.addHandler(fileHandler);
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	public static AppLogger getAGlobal() {
		return aGlobal;
	}

	/**
	 * The flag is checked on every call. The file handler, though, is only attached if the flag
	 * was already true when aGlobal was built.
	 */
	public static void logInfo(String msg) {
		if ( ExtendedApplication.fileLogEnabled ) {

			AppLogger.getAGlobal().log(Level.INFO, msg);
		}
	}

}
