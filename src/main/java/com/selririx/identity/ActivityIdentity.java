package com.selririx.identity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small per-install state kept in the "Cliyp" preferences: whether the invite popup was shown,
 * the count of unread live notifications, the last call-type choice, the active flag, and the id
 * and time of the user's last response.
 */
public final class ActivityIdentity {

    private ActivityIdentity() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
    }

    public static boolean isInviteShown(Context context) {
        return prefs(context).getBoolean("inviteShown", false);
    }

    public static void setInviteShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("inviteShown", shown).commit();
    }

    /** A decimal count, "0" when none was stored. */
    public static String getNotificationCount(Context context) {
        return prefs(context).getString("notificationCount", "0");
    }

    public static void setNotificationCount(Context context, String count) {
        prefs(context).edit().putString("notificationCount", count).commit();
    }

    public static void saveSelection(Context context, String selection) {
        prefs(context).edit().putString("callTypeSelection", selection).commit();
    }

    public static void setActive(Context context, boolean active) {
        prefs(context).edit().putBoolean("identityActive", active).commit();
    }

    /** Null until a response id is stored. */
    public static String getUserResId(Context context) {
        return prefs(context).getString("userResId", null);
    }

    /** Null until a response time is stored. */
    public static String getTimeStamp(Context context) {
        return prefs(context).getString("userResTimeStamp", null);
    }
}
