package com.galvotra.LiveClock;

import android.view.View;
import android.widget.TextView;

/**
 * Switches between xy and r@ coordinate modes and relabels the button.
 */
final class ToggleLabelClickListener implements android.view.View.OnClickListener
{
	final WatchMaker owner;

	ToggleLabelClickListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(View view)
	{
		owner.xyMode = !owner.xyMode;
		// Controls refresh before the label changes so they match the new mode.
		owner.updateControls();
		((TextView)view).setText(owner.xyMode ? "xy" :"r@");
	}
}
