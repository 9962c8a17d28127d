package com.galvotra.LiveClock;

import android.app.Application;

import com.google.android.gms.analytics.m;

import java.util.EnumMap;
import java.util.Map;

/**
 * The application: it hands out one analytics tracker per type.
 */
public class CrashReport extends Application {
	private final Map<TrackerType, m> trackers = new EnumMap<TrackerType, m>(TrackerType.class);

	public synchronized m getTracker(TrackerType type) {
		m tracker = trackers.get(type);
		if (tracker == null) {
			tracker = new m();
			trackers.put(type, tracker);
		}
		return tracker;
	}
}
