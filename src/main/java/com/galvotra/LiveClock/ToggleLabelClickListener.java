/*
 * Switches WatchMaker between the two coordinate modes of its element panel, labelled "xy" and
 * "r@". It rebuilds the panel for the new mode and then relabels the clicked view.
 */
package com.galvotra.LiveClock;

import android.view.View;
import android.widget.TextView;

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
		owner.modeXY = !owner.modeXY;
		owner.showElementPanel();
		((TextView)view).setText(owner.modeXY ? "xy" :"r@");
	}
}
