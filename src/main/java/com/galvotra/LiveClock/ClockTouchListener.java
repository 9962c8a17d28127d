package com.galvotra.LiveClock;

import android.view.MotionEvent;
import android.view.View;

// Forwards touches on the view to the activity's touch handling
final class ClockTouchListener implements View.OnTouchListener {
	/**
	 * Returning true takes every touch, so the view itself sees none.
	 */
	final DeskClock clock;

	ClockTouchListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		this.clock.onTouchEvent(event);
		return true;
	}
}
