/*
 * Stores the theme name from a dialog field, with surrounding spaces removed, and then saves the
 * clock through WatchMaker.saveClock.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.widget.EditText;

final class TrimmedTextSaveListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	TrimmedTextSaveListener(WatchMaker watchmaker, EditText edittext)
	{
		super();
		owner = watchmaker;
		etThemeName = edittext;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// "  Night " is stored as "Night", and the save that follows sees the new name.
		owner.clockParams.setThemeName(etThemeName.getText().toString().trim());
		owner.saveClock();
	}

	final EditText etThemeName;
}
