/*
 * Dialog button that backs up the clocks to the filename fixed at construction by handing it to
 * DeskClock.backupClocks.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class ClockNameListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	ClockNameListener(final DeskClock clock, final String filename) {
		this.clock = clock;
		mFilename = filename;
	}

	final String mFilename;

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		DeskClock.backupClocks(clock, mFilename);
	}
}
