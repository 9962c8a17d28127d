/*
 * Dialog choice that saves through DeskClock.saveClock and then logs a Tap for Save event with the
 * current clock's theme name.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class SaveTapClickListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	SaveTapClickListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		clock.saveClock();
        clock.trackEvent("Tap for Save", clock.currentClock.getThemeName());
	}
}
