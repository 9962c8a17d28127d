/*
 * Runs DeskClock.loadClocks on the task's background thread; nothing is returned and onPostExecute
 * does no UI work afterwards.
 */
package com.galvotra.LiveClock;

import android.os.AsyncTask;

/**
 * Loads the clocks in the background.
 */
final class LoadClocksTask extends AsyncTask {
	final DeskClock clock;

	LoadClocksTask(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	protected final Object doInBackground(final Object... args) {
        DeskClock.loadClocks(this.clock);
		return null;
	}

	@Override
	protected final void onPostExecute(final Object dontCare) {
	}
}
