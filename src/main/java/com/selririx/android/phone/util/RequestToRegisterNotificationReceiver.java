/*
 * Reminds a user who has no stored username to register. Each alarm broadcast posts a notification
 * that opens FirstLauncheScreenActivity and schedules the next alarm 12 hours later. The schedule
 * and cancel methods build the same PendingIntent (same action, data URI, component and request
 * code 2), so cancel matches the pending alarm and each new schedule replaces the earlier one
 * instead of adding another. Scheduling also saves a time in preferences, which the boot receiver
 * reads.
 */
package com.selririx.android.phone.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selririx.android.cliyp.ThemeColors;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.FirstLauncheScreenActivity;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class RequestToRegisterNotificationReceiver extends BroadcastReceiver {

	public final String logTag = "RequestToRegisterNotificationReceiver: ";

	@Override
	public void onReceive(final Context context, Intent intent) {

		Logger2.logInfo("RequestToRegisterNotificationReceiver: started ");

		Logger2.logInfo(logTag+ " started isWifi "+ DevUtil.isWifiConnected(context));
		// The same preference file and "username" key are read by the boot receiver. An empty
		// string counts as unregistered, the same as a missing value.
		SharedPreferences preferences = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		String userName = preferences.getString("username", null);
		if (userName == null || userName.length() <= 0) {
			showRegisterNotification(context);
			// Rescheduling from inside the alarm keeps a 12-hour chain going until a username is
			// stored.
			scheduleRegistrationRequest(context);
		}
	}

	/**
	 * 43200000 ms is 12 × 60 × 60 × 1000, which is 12 hours.
	 */
	public static void scheduleRegistrationRequest(Context context) {
		// 12 hours from now
		long nextRequestTime = System.currentTimeMillis()
				+ 43200000L;
		scheduleRegistrationRequestAt(context, nextRequestTime);
	}

	public static void cancelRegistrationRequest(Context context) {
		String action = RequestToRegisterNotificationReceiver.class.getName();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Action, data and component must match those in scheduleRegistrationRequestAt, or cancel
		// would not find the alarm.
		Uri data = Uri.parse(context.getPackageName()
				+ RequestToRegisterNotificationReceiver.class.getName());
		Intent intent = new Intent(action, data, context,
				RequestToRegisterNotificationReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 2, intent,	PendingIntent.FLAG_UPDATE_CURRENT);

		alarm.cancel(pending);
	}

	public static void scheduleRegistrationRequestAt(Context context, long nextRequestTime) {

		String action = RequestToRegisterNotificationReceiver.class.getName();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Uri data = Uri.parse(context.getPackageName()
				+ RequestToRegisterNotificationReceiver.class.getName());
		Intent intent = new Intent(action, data, context,
				RequestToRegisterNotificationReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 2, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);


		Logger2.logInfo("RequestToRegisterNotificationReceiver: scheduling alaram  ");
		// From API 19, set() may be delivered late, so setExact keeps the requested time.
		// RTC_WAKEUP wakes the device.
		if (Build.VERSION.SDK_INT >= 19) {
			alarm.setExact(AlarmManager.RTC_WAKEUP, nextRequestTime,pending);
		} else {
			alarm.set(AlarmManager.RTC_WAKEUP, nextRequestTime, pending);
		}
		
		SharedPreferences preferences = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Saves now plus 12 hours, not nextRequestTime. So when the boot receiver passes an
		// earlier stored time, the saved value still moves 12 hours ahead.
		editor.putLong("nextRequestRegistionTime", System.currentTimeMillis() + 43200000L);
		// commit writes synchronously, so the value is on disk before the receiver returns.
		editor.commit();
	}



	public static void showRegisterNotification(Context context) {

		final Class<?> activity = FirstLauncheScreenActivity.class;
		final Intent intent = new Intent(context, activity);
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		intent.putExtra(ThemeColors.launchActivityKey, 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		// FLAG_UPDATE_CURRENT keeps one activity PendingIntent and refreshes its extras each time.
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Logger2.logInfo("RequestToRegisterNotificationReceiver:postNotification enter");

		Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(mContentIntent).setAutoCancel(true).setSound(notificationSoundUri);
		mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
		mBuilder.setContentText(context.getResources().getString(R.string.str_register_user));
		Notification mNotification = mBuilder.build();
		mNotification.ledARGB = 0xFF008DF9;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The LED blinks 1 second on and 4 seconds off.
		mNotification.ledOnMS = 1000;
		mNotification.ledOffMS = 4000;
		// The fixed id means a repeat reminder replaces the previous notification instead of
		// adding a second one.
		int notificationid = R.string.notification_request_register;
		notificationManager.notify(notificationid, mNotification);
	}
}
