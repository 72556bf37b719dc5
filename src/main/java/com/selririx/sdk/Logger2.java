package com.selririx.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

/**
 * Static logger that writes to the Android log and, when dumping is enabled, appends to
 * logFileName.
 */
public final class Logger2
{
	private static int logLevel = Log.INFO;
	private static File logFile;
	private static boolean dumpEnabled = false;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");

	private static String logFileName = null;

	private static String getCallerName()
	{
		// Index 3 skips getCallerName, writeLog and the public log method, which leaves the code
		// that called Logger2. Adding another wrapper layer would shift this index.
		StackTraceElement stackElements = new Throwable().fillInStackTrace().getStackTrace()[3];
		String className = stackElements.getClassName();
		return (className.substring(className.lastIndexOf(".") + 1) + "." + stackElements.getMethodName());
	}

	/* Function to write logs to android console and Disk*/
	private static boolean writeLog(String msg, int logLevelId)
	{
		// Stays true unless the line reached the file, so callers can fall back to the console.
		boolean writeFailed = true;
		FileOutputStream out = null;
		msg = Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + " :: " + msg;

		// Messages below logLevel are dropped from both the file and the console.
		if(logLevelId >= logLevel)
		{
			// File errors are swallowed so logging never throws into the caller; writeFailed then
			// stays true.
			try
			{
				if(dumpEnabled)
				{
					// Once the file passes 1024*1024*50 bytes it is deleted, and the append below
					// starts a fresh file.
					if(logFile.exists() && logFile.length() > (1024 * 1024 * 50))
					{
						Log.i("Logger", "Log file size exceeds the 1 MB limit so flushing");
						logFile.delete();
						msg = Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + " :: Deleted old log started new log" + '\n' + msg;
					}
					out = new FileOutputStream(logFileName, true);
					String line = dateFormat.format(System.currentTimeMillis()) + " :: " + getCallerName() + " --> " + msg + System.getProperty("line.separator");
					byte[]txt = line.getBytes();
					out.write(txt);
					out.flush();
					writeFailed = false;
				}
			}
			catch(Exception ex)
			{ }
			finally
			{
				try
				{
					if(out != null)
					{
						out.close();
					}
				}
				catch(Exception ex)
				{ }
			}

			// ASSERT goes to the error log. Levels outside these constants reach only the file.
			switch(logLevelId)
			{
			case Log.INFO:
				Log.i(getCallerName(), msg);
				break;

			case Log.WARN:
				Log.w(getCallerName(), msg);
				break;

			case Log.ASSERT:
				Log.e(getCallerName(), msg);
				break;

			case Log.DEBUG:
				Log.d(getCallerName(), msg);
				break;

			case Log.ERROR:
				Log.e(getCallerName(), msg);
				break;

			case Log.VERBOSE:
				Log.v(getCallerName(), msg);
				break;

			default:
				break;
			}
		}
		return writeFailed;
	}

	/**
	 * Sets the path of the log file. The log level is reset to INFO and
	 * writing to the file is disabled.
	 * 
	 * @param filePath
	 *            log file path in file system
	 */
	public static void setLogFile(String filePath)
	{
		logLevel = Log.INFO;
		dumpEnabled = false;
		Log.e("Logger", "LOG LEVEL set is called with level = " + logLevel + " dump = " + dumpEnabled + " File name  = " + filePath);
		logFileName = filePath;
		if(dumpEnabled)
		{
			logFile = new File(logFileName);
		}
	}

	/**
	 * This function writes error logs
	 * 
	 * @param msg
	 *            message to be logged
	 */
	public static void logError(String msg)
	{
		writeLog(msg, Log.ERROR);
	}

	/**
	 * This function is used to dump stack trace. It writes it to the log file
	 * when writing to the file is enabled and succeeds, otherwise it dumps it
	 * to the android console
	 * 
	 * @param e
	 *            Exception to be logged
	 */
	public static void logException(Exception e)
	{
		// The trace goes to the file when dumping is on, unless writing the message there failed.
		// Otherwise, or if the file cannot be opened, it goes to the console.
		boolean debugConsoleWrite = false;

		if(!dumpEnabled)
		{
			debugConsoleWrite = true;
		}

		if(e.getMessage() != null)
		{
			debugConsoleWrite = writeLog(e.getMessage(), Log.ERROR);
		}

		if(!debugConsoleWrite)
		{
			PrintStream myStream = null;
			try
			{
				myStream = new PrintStream(new FileOutputStream(logFileName, true));
				e.printStackTrace(myStream);
			}
			catch(FileNotFoundException e1)
			{
				debugConsoleWrite = true;
			}
			finally
			{
				if(myStream != null)
				{
					myStream.close();
				}
			}
		}

		if(debugConsoleWrite)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This function writes debug messages to android console as well as log
	 * file
	 * 
	 * @param msg
	 *            message to be logged
	 */
	public static void logDebug(String msg)
	{
		writeLog(msg, Log.DEBUG);
	}

	/**
	 * This function writes verbose messages to android console as well as log
	 * file
	 * 
	 * @param msg
	 *            message to be logged
	 */
	public static void logVerbose(String msg)
	{
		writeLog(msg, Log.VERBOSE);
	}

	/**
	 * This function writes Information messages to android console as well as
	 * log file
	 * 
	 * @param msg
	 *            message to be logged
	 */
	public static void logInfo(String msg)
	{
		writeLog(msg, Log.INFO);
	}

	public static void logWarning(String msg)
	{
		writeLog(msg, Log.WARN);
	}

	/**
	 * Only logs at ASSERT level, whereas assertCondition also throws a RuntimeException carrying
	 * msg.
	 */
	public static void checkCondition(boolean condition, String msg)
	{
		if(!condition)
		{
			writeLog(msg, Log.ASSERT);
		}

		return;
	}

	public static void assertCondition(boolean condition, String msg)
	{
		if(!condition)
		{
			writeLog(msg, Log.ASSERT);
			throw new RuntimeException(msg);
		}

	}

	/**
	 * This function writes Notice messages to android console as well as log file
	 * 
	 * @param msg
	 *            message to be logged
	 */
	public static void logNotice(String msg)
	{
		// Notice has no level of its own and uses INFO.
		writeLog(msg, Log.INFO);
	}
}
