/*
 * Opens the ClockMap activity with the whole clock parameters under "cp" and the selected layer,
 * using request code 65284.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.view.View;

final class OpenMapClickListener implements android.view.View.OnClickListener
{
	final WatchMaker owner;

	OpenMapClickListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent();
		intent.setClass(owner.getBaseContext(), ClockMap.class);
		intent.putExtra("cp", owner.clockParams);
		intent.putExtra("layer", owner.selectedLayer);
		owner.startActivityForResult(intent, 65284);
	}
}
