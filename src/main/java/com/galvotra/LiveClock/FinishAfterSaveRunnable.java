package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Intent;

import com.galvotra.LiveClock.services.ClockWidgetService;

/**
 * Runs on the UI thread once the clock has been saved. It closes the progress dialog, returns the
 * clock index to the caller, refreshes the day pass, asks the widget service to reload its
 * preferences, and ends the activity.
 */
final class FinishAfterSaveRunnable implements Runnable
{
	final SaveAndBroadcastRunnable task;

	FinishAfterSaveRunnable(SaveAndBroadcastRunnable runnable)
	{
		super();
		task = runnable;
	}

	@Override
	public final void run()
	{
		if(task.owner.progressDialog != null)
		{
			task.owner.progressDialog.dismiss();
			// Clearing the field marks the dialog as gone, so a later null check will not dismiss
			// it again.
			task.owner.progressDialog = null;
		}
		WatchMaker watchmaker = task.owner;
		// A clock index of 3 gives the action "3".
		Intent intent = (new Intent()).setAction(Integer.toString(watchmaker.clockParams.getClockIndex()));
		// The action string carries the clock index.
		watchmaker.setResult(Activity.RESULT_OK, intent);
		AdGate.updateDayPass(watchmaker.getApplicationContext(), watchmaker.prefs, 0);
		Intent update = new Intent("com.galvotra.1010time.WIDGET_UPDATE_PREFS");
		update.setClass(watchmaker.getBaseContext(), ClockWidgetService.class);
		watchmaker.startService(update);
		watchmaker.finish();
	}
}
