/*
 * Checks an expression typed in a dialog with the calculator shared by WatchMaker. If it is valid,
 * the text becomes the expression of the selected layer's extra element, the clock view is
 * rebuilt, and the target label shows the text.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import expression.AstroCalculator;
import expression.ValueParseException;

import com.galvotra.clock.data.ClockParameters;

final class TextValueDialogListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		String s = etInput.getText().toString();
		try
		{
			AstroCalculator astrocalculator = WatchMaker.getCalculator();
			try
			{
				// An invalid expression opens CustomMessage with the parser's details and returns,
				// leaving the element and label unchanged.
				astrocalculator.validate(s);
			}
			catch(ValueParseException valueparseexception)
			{
				Intent intent = new Intent(owner.getApplicationContext(), CustomMessage.class);
				intent.putExtra("msg", valueparseexception.getDetails());
				intent.putExtra("gravity", 3);
				owner.startActivity(intent);
				return;
			}
			ClockParameters clockparameters = owner.clockView.getFaceParameters();
			// The text is stored as typed, without trimming.
			clockparameters.getExtra(owner.selectedLayer).setExpression(s);
			owner.clockView.setFaceWithRecreate(clockparameters, false);
			((TextView)view).setText(s);
		}
		catch(Exception exception)
		{
			// Other failures, such as a target view that is not a TextView, are only logged.
			exception.printStackTrace();
		}
	}

	final EditText etInput;
	final View view;

	TextValueDialogListener(WatchMaker watchmaker, EditText edittext, View targetView)
	{
		super();
		owner = watchmaker;
		etInput = edittext;
		view = targetView;
	}
}
