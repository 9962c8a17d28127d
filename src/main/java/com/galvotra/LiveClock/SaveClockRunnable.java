/*
 * Saves lastClock under the current clock's index, then posts SaveClockFinishRunnable to the UI
 * thread; if either clock is null, nothing is saved and nothing finishes.
 */
package com.galvotra.LiveClock;

import com.galvotra.clock.data.ClockStorage;

final class SaveClockRunnable implements Runnable {
	final DeskClock clock;

	SaveClockRunnable(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void run() {
		if ((clock.lastClock != null) && (clock.currentClock != null)) {
			clock.lastClock.setClockIndex(clock.currentClock.getClockIndex());
			ClockStorage.saveClock(clock.lastClock, clock.getBaseContext(),
                    "com.galvotra.LiveClock.clock");

			clock.runOnUiThread(new SaveClockFinishRunnable(this));
		}
	}
}
