package com.galvotra.LiveClock;

import android.content.Intent;

import com.galvotra.LiveClock.services.ClockWidgetService;

/**
 * Runs on the UI thread after saving: closes the progress dialog, returns the clock index,
 * refreshes the widget service and closes the editor.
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
			task.owner.progressDialog = null;
		}
		WatchMaker watchmaker = task.owner;
		int i = -1;
		Intent intent = (new Intent()).setAction(Integer.toString(watchmaker.clockParams.getClockIndex()));
		// -1 is Activity.RESULT_OK; the action string carries the clock index.
		watchmaker.setResult(i, intent);
		AdGate.updateDayPass(watchmaker.getApplicationContext(), watchmaker.prefs, 0);
		Intent intent1 = new Intent("com.galvotra.1010time.WIDGET_UPDATE_PREFS");
		intent1.setClass(watchmaker.getBaseContext(), ClockWidgetService.class);
		watchmaker.startService(intent1);
		watchmaker.finish();
	}
}
