package com.galvotra.LiveClock;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * The application: it hands out one analytics tracker per type.
 */
public class CrashReport extends Application {
	/**
	 * One tracker per type, made on first request. The method is synchronized so two threads never
	 * create two for the same type.
	 */
	private final Map<TrackerType, Tracker> trackers = new EnumMap<TrackerType, Tracker>(TrackerType.class);

	public synchronized Tracker getTracker(TrackerType type) {
		Tracker tracker = trackers.get(type);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(type, tracker);
		}
		return tracker;
	}
}
