/*
 * Completion step of SaveClockRunnable, run on the UI thread: closes the progress dialog,
 * refreshes the clock list, stores the current clock's index as ClockID, sets the result and
 * finishes the activity.
 */
package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

final class SaveClockFinishRunnable implements Runnable {
	final SaveClockRunnable saveClockRunnable;

	SaveClockFinishRunnable(final SaveClockRunnable saveClockRunnable) {
		this.saveClockRunnable = saveClockRunnable;
	}

	@Override
	public final void run() {
		// A failure to dismiss is swallowed so that the result is still set.
		try {
			this.saveClockRunnable.clock.progressDialog.dismiss();
		} catch (final Exception e) {
			// never mind, I guess
		}
		this.saveClockRunnable.clock.refreshClocks();
		this.saveClockRunnable.clock.setResult(Activity.RESULT_OK, (new Intent()).setAction(Integer
				.toString(this.saveClockRunnable.clock.lastClock.getClockIndex())));
		final SharedPreferences.Editor prefEditor = this.saveClockRunnable.clock.preferences.edit();
		prefEditor.putInt("ClockID",
				this.saveClockRunnable.clock.currentClock.getClockIndex()).commit();
		// This second setResult replaces the first; since SaveClockRunnable copied the current
		// index onto lastClock, both carry the same index as the intent action.
		this.saveClockRunnable.clock.setResult(Activity.RESULT_OK, (new Intent()).setAction(Integer
				.toString(this.saveClockRunnable.clock.currentClock.getClockIndex())));
		this.saveClockRunnable.clock.finish();
	}
}
