/*
 * Reports whether the device runs Android Jelly Bean or a later release.
 */
package com.evnetia.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class ApiCompat {

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
