/*
 * Blanks the text of the activity's clock name switcher each time it is run.
 */
package com.galvotra.LiveClock;

final class ClearTextRunnable implements Runnable {
	final DeskClock clock;

	ClearTextRunnable(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void run() {
		clock.clockNameSwitcher.setText("");
	}
}
