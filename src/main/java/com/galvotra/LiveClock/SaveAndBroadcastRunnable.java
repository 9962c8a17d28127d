/*
 * Saves the clock parameters under a fixed storage name on the calling thread. It then posts
 * FinishAfterSaveRunnable to the UI thread, which closes the progress dialog and finishes the
 * activity.
 */
package com.galvotra.LiveClock;

import com.galvotra.clock.data.ClockStorage;

final class SaveAndBroadcastRunnable implements Runnable
{
	final WatchMaker owner;

	SaveAndBroadcastRunnable(WatchMaker watchmaker)
	{
		super();
		owner = watchmaker;
	}

	@Override
	public final void run()
	{
		ClockStorage.saveClock(owner.clockParams, owner.getBaseContext(), "com.galvotra.LiveClock.clock");
		owner.runOnUiThread(new FinishAfterSaveRunnable(this));
	}
}
