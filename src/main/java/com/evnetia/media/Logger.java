/*
 * Prefixes each message with the current thread's name and id and drops it if it is below the
 * minimum level. Surviving messages go to logcat. When file logging is enabled, they are also
 * appended to the file at logPath with a timestamp and caller tag. logException uses log's return
 * value to decide whether the stack trace goes to that file or to standard error.
 */
package com.evnetia.media;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

public final class Logger {

	/* Logger constants */
	private static final int 		 VERBOSE = 2;
	/**
	 * These values, like VERBOSE above, match the android.util.Log priority numbers 2 to 7.
	 */
	private static final int 		 DEBUG = 3;
	private static final int 		 INFO = 4;
	private static final int 		 WARN = 5;
	private static final int 		 ERROR = 6;
	private static final int 		 ASSERTION = 7;

	/* Global Defaults */
	private static int level = INFO;
	private static boolean enabled = false;
	private static File logFile 				= null;
	private static SimpleDateFormat dateFormat 	= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");
	private static String logPath 				= null;

	private static final int maxFileSize 		= 1024 * 1024 * 10;
	
	/*
	 * Returns the simple class name and method of the caller that requested logging
	 */
	private static String callerTag() {

		// Frame 0 is callerTag, 1 is log and 2 is the public method such as error. So index 3 is
		// the code that called the logger. This holds only if each public method calls log
		// directly.
		StackTraceElement elem = new Throwable().fillInStackTrace().getStackTrace()[3];
		String caller = elem.getClassName();
		caller = caller.substring(caller.lastIndexOf(".") + 1) + "." + elem.getMethodName();
		return caller;
	}

	/*
	 * Writes to the log file when enabled and to logcat. Returns false only if
	 * the message was written to the file.
	 */
	private static boolean log(String msg, int level) {

		boolean ret = true;
		msg = Thread.currentThread().getName() + "-" + 
			  Thread.currentThread().getId() + " :: " + msg;

		// With the default INFO threshold, debug messages are dropped entirely.
		if (level >= Logger.level) {

			/* Log to file */
			if (enabled) {

				FileOutputStream bw = null;
				try {
					// Once the file exceeds maxFileSize (10 MiB, 10485760 bytes), it is deleted so
					// that this append starts a new file.
					if (logFile.exists() && logFile.length() > maxFileSize)	{
						Log.i("Logger", "Log file size exceeds the 1 MB limit so flushing");
						
						logFile.delete();
					}
					// The file is opened in append mode for each message. Any failure is swallowed
					// and leaves ret true.
					bw = new FileOutputStream(logPath, true);
					bw.write((dateFormat.format(System.currentTimeMillis()) + " :: "
							+ callerTag() + " --> " + msg
							+ System.getProperty("line.separator")).getBytes());
					bw.flush();
					ret = false;
				} catch (Exception e) {
				} finally {
					try { bw.close(); } catch (Exception e) {}
				}

			}

				
			switch (level) {

				case VERBOSE:
					Log.v(callerTag(), msg);
					break;
				case DEBUG:
					Log.d(callerTag(), msg);
					break;
				case INFO:
					Log.i(callerTag(), msg);
					break;
				case WARN:
					Log.w(callerTag(), msg);
					break;
				case ERROR:
					Log.e(callerTag(), msg);
					break;
				case ASSERTION:
					Log.e(callerTag(), msg);
					break;
				default:
					break;
			}
		}
		return ret;
	}

	public static void notice(String msg) {

		log(msg, INFO);
	}
	
	public static void error(String msg) {

		log(msg, ERROR);
	}

	public static void logException(Exception ex) {

		// The stack trace is appended to the file only if log wrote the message there. If the
		// message is null but file logging is on, the trace still goes to the file. Otherwise, or
		// if the file cannot be opened, it goes to standard error.
		boolean ret = !(enabled);
		if (ex != null && ex.getMessage() != null)
			ret = log(ex.getMessage(), ERROR);
		if (!ret) {
			PrintStream pw = null;
			try {
				pw = new PrintStream(new FileOutputStream(logPath, true));
				ex.printStackTrace(pw);
			} catch (FileNotFoundException e) {
				ret = true;
			} finally {
				if (pw != null)
					pw.close();
			}
		}

		if (ret)
			ex.printStackTrace();
	}

	public static void debug(String msg) {
		
		log(msg, DEBUG);
	}

	public static void info(String msg) {
		
		log(msg, INFO);
	}
	
	public static void warn(String msg) {
		
		log(msg, WARN);
	}

	public static void checkAssert(boolean status, String msg) {

		// A failed check is only logged at the assertion level; no exception is thrown.
		if(!status) {
			log(msg, ASSERTION);
		}
	}
}
