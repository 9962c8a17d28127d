/*
 * Handles a dialog button by closing the owning WatchMaker activity.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	FinishDialogListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		owner.finish();
	}
}
