/*
 * Moves a view's string tag one step through a four-state cycle, then has
 * WatchMaker.applyModeButton redraw the button for the new state.
 */
package com.galvotra.LiveClock;

import android.view.View;

final class CycleTagClickListener implements android.view.View.OnClickListener
{
	final WatchMaker owner;

	CycleTagClickListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(View view)
	{
		// cycles the tag through 0 -> 1 -> 2 -> 3 -> 0
		if(view.getTag().equals("3"))
			view.setTag("0");
		else
		if(view.getTag().equals("0"))
			view.setTag("1");
		else
		if(view.getTag().equals("1"))
			view.setTag("2");
		else
		if(view.getTag().equals("2"))
			view.setTag("3");
		owner.applyModeButton(view);
	}
}
