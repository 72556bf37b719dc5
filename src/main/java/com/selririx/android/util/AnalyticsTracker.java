package com.selririx.android.util;

import android.content.Context;
import android.database.CursorIndexOutOfBoundsException;
import android.nfc.FormatException;
import android.view.WindowManager;

import com.selririx.sdk.Logger2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.zip.DataFormatException;

/**
 * 
 * <code><pre>
 * CLASS:
 *  Simple tracker that keeps notifying google analytics of various events, whether it is an
 *  event, screen view or exception. It also reports uncaught exceptions before passing them on
 *  to the previously installed handler.
 *  
 * METHOD:
 *  sendScreenView(String activityName, String viewName) - sends the screen view to google analytics. 
 *  sendEvent(String category, String action) - sends the event to google analytics.
 *  sendException(String methodName, String msg, boolean isFatal, Exception exception) - sends the exception to google analytics.
 *  
 *  
 *  </pre></code>
 * 
 */

public final class AnalyticsTracker {
	private static AnalyticsTracker instance = null;

	private Tracker tracker = null;

	private Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Private constructor that creates the google analytics tracker and
	 * installs a default uncaught exception handler reporting crashes
	 */
	private AnalyticsTracker(Context context) {
		// Captured before our own handler is installed, so the call at the end of the crash
		// handler reaches the earlier handler and not ours. Capturing it after installation would
		// make the handler call itself.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();

		if (null == tracker) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			tracker = analytics.newTracker("UA-XXXXXXXX-1");
			tracker.enableAdvertisingIdCollection(true);

			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable e) {
					Logger2.logError("Exc " + e.getMessage());

					StackTraceElement[] stack = e.getStackTrace();

					// first frame after the top one that belongs to the app's own code
					String stackStr = "";
					// Starts at 1 because frame 0 is already reported as the first part of the
					// description. Only the first later frame whose text contains "selririx" is
					// kept; if none match, that part stays empty.
					for (int u = 1; u < stack.length; u++) {
						if(stack[u].toString().contains("selririx")){
							stackStr += stack[u].toString();
							break;
						}
					}

					// Example: no cause and message "boom" give the text "-boom"; a null message
					// gives "-null".
					String causeStr = null != e.getCause() ? e.getCause().toString() : "";
					// Wrapping in a plain Exception means sendException never matches a specific
					// type, so crashes are reported as "Unknown Exception". The real type shows
					// only in the frame text and the message.
					sendException(stack[0].toString() + " " + stackStr, causeStr + "-" + e.getMessage(), true,
							new Exception(e));
					// Reporting happens first because the earlier handler usually ends the
					// process.
					AnalyticsTracker.this.previousHandler.uncaughtException(thread, e);
				}
			});
		}
	}

	/**
	 * Return the instance of the tracker
	 */
	public static AnalyticsTracker getInstance(Context context) {
		// Only the first call builds the tracker, so only the first Context is used and later ones
		// are ignored.
		if (instance == null) {
			instance = new AnalyticsTracker(context);
		}

		return instance;
	}

	/**
	 * Notifies the google analytics tracker that a new screen has been shown to
	 * the user
	 * 
	 * @param activityName
	 *            Name of the activity to which this view belongs
	 * @param viewName
	 *            Name of the screen or the dialog
	 */
	public void sendScreenView(String activityName, String viewName) {
		Logger2.assertCondition(true, "GoogleAnalyticsTracker FIXME:: viewName must not be null");
		// activityName must not be null, because a StringBuffer cannot be built from null.
		// viewName is optional: "Main" and "Settings" give "Main:Settings", and a null viewName
		// gives "Main".
		StringBuffer sb = new StringBuffer(activityName);
		if (null != viewName) {
			sb.append(":" + viewName);
		}
		Logger2.logInfo("GoogleAnalyticsTracker Sending screen view hit: " + sb.toString());
		// Set on the tracker, not the hit, so this screen name also goes with later hits until the
		// next screen view.
		tracker.set("&cd", sb.toString());
		HitBuilders.ScreenViewBuilder appViewHitBuilder = new HitBuilders.ScreenViewBuilder();
		tracker.send(appViewHitBuilder.build());
	}

	/**
	 * Send an event to google analytics. This is helpful to track non-screen
	 * user actions
	 * 
	 * @param category
	 *            category to which this event belongs
	 * @param action
	 *            action within the category that took place
	 */
	public void sendEvent(String category, String action) {
		Logger2.logInfo("GoogleAnalyticsTracker Sending event hit: category = " + category + " action = " + action);
		HitBuilders.EventBuilder eventHitBuilder = new HitBuilders.EventBuilder();
		eventHitBuilder.set("&ec", category);
		eventHitBuilder.set("&ea", action);
		tracker.send(eventHitBuilder.build());
	}

	/**
	 * Send a exception details to google analytics This is helpful to track app
	 * crashes/exceptions
	 * 
	 * @param methodName
	 *            method in which the action took place
	 * @param msg
	 *            Exception message
	 * @param isFatal
	 *            is a fatal crash
	 * @param exception
	 *            Exception object
	 */
	public void sendException(String methodName, String msg, boolean isFatal, Exception exception) {

		String exceptionName;

		if (exception instanceof NullPointerException) {
			exceptionName = "NullPointerException";
		} else if (exception instanceof SecurityException) {
			exceptionName = "SecurityException";
		} else if (exception instanceof IllegalArgumentException) {
			exceptionName = "IllegalArgumentException";
		} else if (exception instanceof IllegalArgumentException) {
			exceptionName = "IllegalArgumentException";
		} else if (exception instanceof DataFormatException) {
			exceptionName = "DataFormatException";
		} else if (exception instanceof FormatException) {
			exceptionName = "FormatException";
		} else if (exception instanceof ArrayIndexOutOfBoundsException) {
			exceptionName = "ArrayIndexOutOfBoundsException";
		} else if (exception instanceof StringIndexOutOfBoundsException) {
			exceptionName = "StringIndexOutOfBoundsException";
		} else if (exception instanceof CursorIndexOutOfBoundsException) {
			exceptionName = "CursorIndexOutOfBoundsException";
		} else if (exception instanceof IllegalStateException) {
			String emsg = exception.getMessage();
			// Only this branch adds the exception's own message. A null message leaves a trailing
			// space.
			exceptionName = "IllegalStateException " + (null != emsg ? emsg : "");
		} else if (exception instanceof WindowManager.BadTokenException) {
			exceptionName = "WindowManager.BadTokenException";
		} else if (exception instanceof RuntimeException) {
			exceptionName = "RuntimeException";
		} else {
			exceptionName = "Unknown Exception";
		}

		Logger2.logInfo("GoogleAnalyticsTracker Sending exception hit: methodName = " + methodName + " exceptionName = "
				+ exceptionName + " msg = " + msg);
		HitBuilders.ExceptionBuilder exceptionHitBuilder = new HitBuilders.ExceptionBuilder();
		// Description has the form method:type:message, for example "a.b(C.java:5) :Unknown
		// Exception:-boom". A null part is written as "null".
		exceptionHitBuilder.set("&exd", methodName + ":" + exceptionName + ":" + msg);
		exceptionHitBuilder.setFatal(isFatal);
		tracker.send(exceptionHitBuilder.build());
	}
}
