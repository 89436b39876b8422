/*
 * Static logger that sends formatted messages to logcat and, once setFile has opened a file,
 * appends them there too. Every public level method leads into the four-argument Log, which builds
 * a tag from the calling class and line and writes to each enabled sink. With LOG false, output
 * goes only to the file, and nothing is formatted until setFile has succeeded.
 */
package de.telvitix.base.android.utils.common;

import android.util.Log;

import de.telvitix.base.android.utils.date.DateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TCCLog {

	private static final String DPS = "DPS";
	
	/**
	 * While false, logcat receives nothing and messages are built only for the file.
	 */
	private static final boolean LOG = false;

	private static FileWriter logFile = null;
	
	/**
	 * Only the first call opens a file; later calls keep the first writer. A failed open is
	 * reported with Log.wtf and leaves file logging off.
	 */
	public static void setFile(File file) {
		if(logFile == null) {
			try {
				logFile = new FileWriter(file, true);
				logToFile(DPS, "FileLogging activated.", null);
			} catch (IOException exception) {
				Log.wtf(DPS, "Unable to log to file", exception);
			}
		}
	}
	
	public static void traceMsg(String messge, Object... parameter) {
		Log(android.util.Log.VERBOSE, messge, parameter);
	}

	public static void debugMsg(String messge, Object... parameter) {
		Log(android.util.Log.DEBUG, messge, parameter);
	}

	public static void infoMsg(String messge, Object... parameter) {
		Log(android.util.Log.INFO, messge, parameter);
	}

	public static void warnMsg(String messge, Object... parameter) {
		Log(android.util.Log.WARN, messge, parameter);
	}
	
	public static void warnMsg(Throwable t, String messge, Object... parameter) {
		Log(android.util.Log.WARN, t, messge, parameter);
	}

	public static void errorMsg(String messge, Object... parameter) {
		Log(android.util.Log.ERROR, messge, parameter);
	}
	
	public static void errorMsg(Throwable t, String messge, Object... parameter) {
		Log(android.util.Log.ERROR, t, messge, parameter);
	}
	
	private static void Log(int level, String messge, Object[] parameter) {
		Log(level, null, messge, parameter);
	}

	/**
	 * The message, formatted, goes to android.util.Log under the caller's tag while LOG is true,
	 * and to the log file once one is set; the throwable's stack trace follows where there is one.
	 */
	private static void Log(int level, Throwable t, String messge, Object[] parameter) {
		if (LOG || logFile != null) {
			String tag = getTagName();
			String message = format(messge, parameter);
			if (LOG) {
				Log.println(level, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
			}
			logToFile(tag, message, t);
		}
	}
	
	/**
	 * Varargs callers that pass no arguments still give an empty array, so the message always goes
	 * through String.format and any percent sign in it must be escaped.
	 */
	private static String format(String messge, Object[] parameter) {
		String fullMessage;
		if (parameter == null) {
			fullMessage = messge;
		} else {
			//Format String
			fullMessage = String.format(messge, parameter);
		}
		return fullMessage;
	}
	
	/**
	 * The stack starts with frames from getStackTrace itself, so the walk first finds a TCCLog
	 * frame and then returns the first frame after it that is not TCCLog, as the simple class name
	 * with its source line in brackets. Without such a frame the tag is DPS.
	 */
	private static String getTagName() {
		StackTraceElement[] callstack = Thread.currentThread().getStackTrace();
		boolean logFound = false;
		for (StackTraceElement currentElement : callstack) {
			boolean isLog = currentElement.getClassName().equals(TCCLog.class.getName());
			if (isLog && !logFound) {
				logFound = true;
			} else if (!isLog && logFound) {
				String className = currentElement.getClassName();
				return String.format("%1$s[%2$s]", className.substring(className.lastIndexOf(".") + 1), currentElement.getLineNumber());
			}
		}
		return DPS;
	}
	
	/**
	 * Writes a timestamp, the message and CRLF, plus the stack trace when one is given; any write
	 * error goes to Log.wtf and is otherwise dropped.
	 */
	private static void logToFile(String tag, String message, Throwable throwable) {
		if(logFile != null) {
			try {
				logFile.write(DateUtils.formattetDateD_M_Y_H_M_S(DateUtils.dateNow()));
				logFile.write(" ");
				logFile.write(message);
				logFile.write("\r\n");
				if(throwable != null) {
					logFile.write(Log.getStackTraceString(throwable));
					logFile.write("\r\n");
				}
				logFile.flush();					
			} catch(Throwable t) {
				//Ignore: Unable to log
				Log.wtf(DPS, "Unabel to log to file", t);
			}			
		}		
	}
	
	/**
	 * Splits text into chunks of length characters, each logged on its own debug line; text no
	 * longer than length produces only the length line. Example: 25 characters with length 10
	 * gives parts 2 and the chunks 0-10, 10-20 and 20-25.
	 */
	public static void LogBigString(String text, int length) {
		debugMsg("LogBigString -> String length: %s", text.length());
		
		if(text.length() > length) {
			int parts = text.length() / length;
			for (int i = 0; i <= parts; i++) {
				int max = length*(i+1);
				if (max >= text.length()) {
					debugMsg(text.substring(length * i));
				} else {
					debugMsg(text.substring(length * i, max));
				}
			}
		}
	  }
}
