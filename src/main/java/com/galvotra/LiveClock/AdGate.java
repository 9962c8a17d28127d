package com.galvotra.LiveClock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.galvotra.LiveClock.preferences.DayPassPreferences;

/**
 * Decides when ads show: never for the gold licence, nor while a day pass is running and the user
 * turned ads off. A day pass is earned only from an ad callback. Also holds the first-run markers
 * and the editor's slider scales.
 */
public final class AdGate {
	private static final long DAY = 86400000L;
	/** The longest a day pass may reach ahead of now. */
	private static final long LONGEST_PASS = 9 * DAY;
	/**
	 * A fixed id, so a new nag replaces the previous one instead of stacking.
	 */
	private static final int NAG_NOTIFY_ID = 2;

	private AdGate() {
	}

	/** The licence check: the gold edition is installed and signed with this app's key. */
	public static boolean isGoldVersion(Context context) {
		try {
			// True only when the gold package is installed and signed with the same key as this
			// one.
			return context.getPackageManager().checkSignatures(context.getPackageName(),
					"com.galvotra.LiveClockGold") == PackageManager.SIGNATURE_MATCH;
		} catch (Exception e) {
			// Any failure counts as the free edition.
			return false;
		}
	}

	public static boolean isDayPassActive(SharedPreferences prefs) {
		// With no record the end reads 0, which means no pass.
		return prefs.getLong("DayPassEnd", 0) > System.currentTimeMillis();
	}

	public static boolean hasMoreThanDayLeft(SharedPreferences prefs) {
		return prefs.getLong("DayPassEnd", 0) - System.currentTimeMillis() > DAY;
	}

	/**
	 * Extends the day pass by the given days, from now when it has run out, up to nine days
	 * ahead. Only the ad callbacks grant days; 0 grants none.
	 */
	public static void updateDayPass(Context context, SharedPreferences prefs, int days) {
		long now = System.currentTimeMillis();
		// An existing pass keeps its start, and a missing start defaults to now.
		long start = prefs.getLong("DayPassStart", now);
		long end = prefs.getLong("DayPassEnd", 0);
		// For a missing or expired pass, days count from now rather than from the old end.
		if (end <= now) {
			start = now;
			end = now;
		}
		// days * DAY is computed as a long. For example, 8 days left plus 3 granted is capped at
		// now plus 9 days.
		end = Math.min(end + days * DAY, now + LONGEST_PASS);
		prefs.edit().putLong("DayPassStart", start).putLong("DayPassEnd", end).commit();
	}

	/** True, at most once a day, while the free edition runs without a pass. */
	public static boolean shouldNotifyDayPass(Context context, SharedPreferences prefs) {
		long now = System.currentTimeMillis();
		// Gold or an active pass never nags. Otherwise the nag comes at most once per 24 hours.
		if (isGoldVersion(context) || isDayPassActive(prefs) || now - prefs.getLong("lastDayPassNag", 0) < DAY) {
			return false;
		}
		// Stored before returning, so another call within a day returns false.
		prefs.edit().putLong("lastDayPassNag", now).commit();
		return true;
	}

	/** Posts a notification that opens the day-pass screen. */
	public static void showNagNotification(Context context) {
		// Always reads the "1010timeSettings" file. With no record the date shown is 0.
		long end = context.getSharedPreferences("1010timeSettings", 0).getLong("DayPassEnd", 0);
		Intent intent = new Intent(context, DayPassPreferences.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_1010time)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(String.format(context.getString(R.string.DayPassMsg_expired),
						DateFormat.format("dd MMM yyyy hh:mm", end)))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NAG_NOTIFY_ID, notification);
	}

	/** True the first time it is asked for this name, false ever after. */
	public static boolean isFirstRun(SharedPreferences prefs, String name) {
		String key = "firstRun_" + name;
		// An absent key reads false, which means this is the first run.
		if (prefs.getBoolean(key, false)) {
			return false;
		}
		prefs.edit().putBoolean(key, true).commit();
		return true;
	}

	/**
	 * After the faces are reset: forgets the chosen faces and the first-run markers. The day pass
	 * is left as it is.
	 */
	public static void resetAdState(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit().remove("ClockID").remove("widgetClockType")
				.remove("livewallpaper_clock_type");
		// Removals go to the editor, not to the map being iterated, and take effect at commit.
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("firstRun_")) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	// The editor's sliders. The model keeps angles in turns, progress / (max / 2), which the
	// editor shows in degrees.

	public static float progressToAngle(int progress, int max) {
		// The full slider is 720 degrees and half of max is one turn. For example, max 100 and
		// progress 25 give 180.
		return 720f * progress / max;
	}

	public static int rotationToProgress(float degrees, int max) {
		// Inverse of progressToAngle, rounded to a whole step.
		return Math.round(degrees * max / 720f);
	}

	/** Line widths, as fractions of the radius, on a square scale from 0 to 0.2. */
	public static float progressToWidth(int progress, int max) {
		float fraction = (float) progress / max;
		// Square scale: half the slider gives 0.2 * 0.25 = 0.05.
		return 0.2f * fraction * fraction;
	}

	public static int widthToProgress(float width, int max) {
		// A negative width clamps to progress 0.
		return Math.round((float) Math.sqrt(Math.max(width, 0) / 0.2f) * max);
	}

	/** x or y of an element from -2 to 2 radii. */
	public static float progressToPosition(int progress, int max) {
		// For example, max 100 and progress 75 give 1.
		return 4f * progress / max - 2;
	}

	public static float positionToProgress(float position, int max) {
		// Left unrounded, unlike the other inverses.
		return (position + 2) * max / 4f;
	}

	/** Inner and outer radii from -1 to 1, the negatives reaching past the centre. */
	public static float progressToRadius(int progress, int max) {
		// Half the slider gives 0, and lower progress gives negatives.
		return 2f * progress / max - 1;
	}

	public static int radiusToProgress(float radius, int max) {
		return Math.round((radius + 1) * max / 2f);
	}

	/** A dial's inner radius; for dots (style 2) it is the dot size, from 0 to 0.2. */
	public static float progressToDialRadius(int progress, int max, int style) {
		// For dots the scale is linear: half the slider gives 0.1.
		return style == 2 ? 0.2f * progress / max : progressToRadius(progress, max);
	}

	public static int dialRadiusToProgress(float radius, int max, int style) {
		return style == 2 ? Math.round(radius * max / 0.2f) : radiusToProgress(radius, max);
	}

	/** Text sizes, the radius divided by the size, from 0.5 to 20. */
	public static float progressToSize(float progress, int max) {
		// Floored at 0.5 so the size never reaches zero; progress 0 gives 0.5.
		return Math.max(20f * progress / max, 0.5f);
	}

	public static float sizeToProgress(float size, int max) {
		// Not the exact inverse below the floor: size 0.5 maps to max / 40.
		return size * max / 20f;
	}
}
