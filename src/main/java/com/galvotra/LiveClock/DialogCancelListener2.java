package com.galvotra.LiveClock;

import android.content.DialogInterface;

/**
 * Cancels the dialog on click.
 */
final class DialogCancelListener2 implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	DialogCancelListener2(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();
	}
}
