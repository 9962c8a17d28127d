/*
 * Reads the number of hand divisions from a dialog's text field, stores it through
 * WatchMaker.setHandDivisions and shows the accepted text on the target label.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

final class IntegerInputClickListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		String input = etInput.getText().toString();
		boolean empty = "".equals(input);
		try
		{
			// empty or non-positive input falls back to 1
			String text = empty ? "1" : input;
			// "-3" becomes "1"; "0x10" decodes to 16 and the label shows "0x10" as typed.
			String divisions = Integer.decode(text).intValue() <= 0 ? "1" : text;
			owner.setHandDivisions(Integer.decode(divisions));
			((TextView)view).setText(divisions);
		}
		catch(Exception exception)
		{
			// Text that Integer.decode rejects, such as "abc", ends here, leaving the divisions
			// and the label unchanged.
			exception.printStackTrace();
		}
	}

	final EditText etInput;
	final View view;

	IntegerInputClickListener(WatchMaker watchmaker, EditText edittext, View targetView)
	{
		super();
		owner = watchmaker;
		etInput = edittext;
		view = targetView;
	}
}
