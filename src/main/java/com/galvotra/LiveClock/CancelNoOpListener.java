/*
 * Holds a dialog button listener whose click does nothing of its own, so the button only gets the
 * dialog's standard handling.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class CancelNoOpListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	CancelNoOpListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
