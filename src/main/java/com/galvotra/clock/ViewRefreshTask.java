/*
 * Redraws the view, then asks it to schedule the next tick.
 */
package com.galvotra.clock;

final class ViewRefreshTask implements Runnable {
	final ClockView view;

	ViewRefreshTask(ClockView v) {
		view = v;
	}

	public final void run() {
		view.invalidate();
		view.scheduleTick();
	}
}
