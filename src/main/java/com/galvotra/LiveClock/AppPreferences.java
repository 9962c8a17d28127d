package com.galvotra.LiveClock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings written when the app first runs.
 */
public final class AppPreferences {
	private AppPreferences() {
	}

	/**
	 * Starts the day-pass record with no pass: it begins and ends now. Days come only from ad
	 * callbacks. The context and longestPass, the caller's longest pass, are not used here.
	 */
	public static void initialize(Context context, SharedPreferences prefs, long longestPass) {
		long now = System.currentTimeMillis();
		// With end equal to now, isDayPassActive is false because the end is not after now.
		prefs.edit().putLong("DayPassStart", now).putLong("DayPassEnd", now).commit();
	}
}
