/*
 * Converts an expression typed into a dialog into a position on the seek bar that edits one clock
 * property. The text is parsed with AstroCalculator, and the id of the target view selects the
 * conversion: rotation, width, position, radius, scaled linear, or the dial-style-aware mapping.
 * The progress is then pushed through WatchMaker.onProgressChanged.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import expression.AstroCalculator;
import expression.AstroResult;
import expression.ValueParseException;

final class SeekBarSyncDialogListener implements DialogInterface.OnClickListener
{
	final WatchMaker owner;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		String s = etInput.getText().toString();
		AstroResult astroresult;
		try
		{
			// A parse error opens CustomMessage with the error details and returns before the try
			// below, so no progress change is reported.
			astroresult = AstroCalculator.parse(s);
		}
		catch(ValueParseException valueparseexception)
		{
			Intent intent = new Intent(owner.getApplicationContext(), CustomMessage.class);
			intent.putExtra("msg", valueparseexception.getDetails());
			intent.putExtra("gravity", 3);
			owner.startActivity(intent);
			return;
		}
		float f = (float)astroresult.getValue();
		try
		{
			// converts the typed value into the matching seek bar position
			switch(view.getId())
			{
			case R.id.tvBOX_FFACTOR:
			case R.id.tvBOX_PSIDES:
			case R.id.tvBOX_SPOINTS:
			case R.id.tvBOX_AI:
			case R.id.tvBOX_AF:
			case R.id.tvBOX_THETA:
			case R.id.tvDIAL_AI:
			case R.id.tvDIAL_AF:
			case R.id.tvDIAL_THETA:
			case R.id.tvEXTRA_THETA:
			case R.id.tvHAND_AI:
			case R.id.tvHAND_AF:
			case R.id.tvHAND_THETA:
				seekBar.setThumbOffset(0);
				seekBar.setProgress(AdGate.rotationToProgress(f, seekBar.getMax()));
				break;

			case R.id.tvBOX_RR:
			case R.id.tvBOX_R:
			case R.id.tvNUMBERS_RADIUS:
			case R.id.tvDIAL_R:
			case R.id.tvEXTRAS_R:
			case R.id.tvHAND_R:
				seekBar.setThumbOffset(0);
				// With max 200, an input of 0.5 gives progress 50 and 2 gives 200.
				seekBar.setProgress((int)(f * ((float)seekBar.getMax() / 2.0F)));
				break;

			case R.id.tvBOX_RLW:
			case R.id.tvDIAL_LW:
			case R.id.tvHAND_LW:
			case R.id.tvHAND_OW:
				seekBar.setThumbOffset(0);
				seekBar.setProgress(AdGate.widthToProgress(f, seekBar.getMax()));
				break;

			case R.id.tvBOX_X:
			case R.id.tvBOX_Y:
			case R.id.tvDIAL_X:
			case R.id.tvDIAL_Y:
			case R.id.tvEXTRA_X:
			case R.id.tvEXTRA_Y:
			case R.id.tvHAND_X:
			case R.id.tvHAND_Y:
				seekBar.setThumbOffset(0);
				seekBar.setProgress((int)AdGate.positionToProgress(f, seekBar.getMax()));
				break;

			case R.id.tvDIAL_R0:
				seekBar.setThumbOffset(0);
				// The dial's inner radius mapping also depends on the selected layer's dial style.
				seekBar.setProgress(AdGate.dialRadiusToProgress(f, seekBar.getMax(), owner.clockParams.getDial(owner.selectedLayer).getStyle()));
				break;

			case R.id.tvDIAL_R1:
			case R.id.tvHAND_R0:
			case R.id.tvHAND_R1:
				seekBar.setThumbOffset(0);
				seekBar.setProgress(AdGate.radiusToProgress(f, seekBar.getMax()));
				break;

			case R.id.tvNUMBERS_SIZE:
			case R.id.tvEXTRA_SIZE:
				seekBar.setThumbOffset(0);
				// With max 100, a size of 5 gives progress 25 and 20 gives the full 100.
				seekBar.setProgress((int)((f / 20F) * (float)seekBar.getMax()));
				break;

			default:
				// Unknown ids leave the progress unchanged, but the finally block still reports
				// it.
				break;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return;
		}
		finally
		{
			// The finally block runs even after the catch returns, so the owner always gets the
			// bar's current progress as a user change.
			owner.onProgressChanged(seekBar, seekBar.getProgress(), true);
		}
	}

	final SeekBar seekBar;
	final View view;
	final EditText etInput;

	SeekBarSyncDialogListener(WatchMaker watchmaker, EditText edittext, View targetView, SeekBar seekbar)
	{
		super();
		owner = watchmaker;
		etInput = edittext;
		view = targetView;
		seekBar = seekbar;
	}
}
