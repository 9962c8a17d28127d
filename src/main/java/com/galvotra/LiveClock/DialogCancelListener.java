/*
 * Handles a dialog button by cancelling the dialog, so any cancel listener registered on that
 * dialog also runs.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	DialogCancelListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}
}
