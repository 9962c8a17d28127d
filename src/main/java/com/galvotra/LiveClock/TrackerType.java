package com.galvotra.LiveClock;

/**
 * The analytics trackers the app keeps.
 */
public enum TrackerType {
	/**
	 * This is the only tracker, and a new kind needs its own constant here.
	 */
	APP_TRACKER
}
