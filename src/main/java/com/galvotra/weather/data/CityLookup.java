/*
 * Reads and writes a chosen city name and a numeric location id, both stored as strings in a
 * private SharedPreferences file through static methods. The constructor must run before any
 * static call, because it assigns the static prefs field, and each later call uses the context
 * passed most recently.
 */
package com.galvotra.weather.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class CityLookup {

	private static final String PREFS = "location_preference";
	private static final String CITY = "city";
	private static final String WOEID = "location";

	private static SharedPreferences prefs;

	public CityLookup(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getCity() {
		return readPref(CITY, "Lisbon");
	}

	public static boolean setCity(String city) {
		Log.d("location", "new city:" + city);
		return writePref(CITY, city);
	}

	public static int getWoeid() {
		// Uses the default id both when nothing is stored and when the stored text is not a valid
		// integer.
		String value = readPref(WOEID, "742676");
		int woeid;
		try {
			woeid = Integer.valueOf(value);
		} catch (Exception exception) {
			woeid = Integer.parseInt("742676");
		}
		return woeid;
	}

	public static boolean setWoeid(String woeid) {
		boolean result;
		try {
			// This parse only validates the input: a non-numeric id throws, the exception is
			// caught, and nothing is written.
			Integer.valueOf(woeid);
			result = writePref(WOEID, woeid);
		} catch (Exception exception) {
			result = false;
		}
		return result;
	}

	private static String readPref(String key, String def) {
		return prefs.getString(key, def);
	}

	private static boolean writePref(String key, String value) {
		boolean result;
		// A null value is refused with false and is not stored.
		if (value == null) {
			result = false;
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			// commit writes synchronously and reports whether the write succeeded, and that result
			// becomes the return value.
			result = editor.commit();
		}
		return result;
	}
}
