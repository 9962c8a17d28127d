/*
 * Applies a picked color as the color of the selected layer's extra element. It rebuilds the clock
 * view from the changed parameters, then colors the button that opened the picker and sets its
 * label to the hex string.
 */
package com.galvotra.LiveClock;

import android.view.View;
import android.widget.Button;

import com.galvotra.clock.data.ClockParameters;

final class ElementColorHandListener implements de.devmil.common.ui.color.ColorSelectorDialog.OnColorChangedListener
{
	final WatchMaker owner;

	@Override
	public final void colorChanged(int i)
	{
		// Reads from the clock view's current parameters so other live edits are kept.
		ClockParameters clockparameters = owner.clockView.getFaceParameters();
		clockparameters.getExtra(owner.selectedLayer).setColor(i);
		owner.clockView.setFaceWithRecreate(clockparameters, true);
		view.setBackgroundColor(i);
		((Button)view).setText(WatchMaker.colorToHex(i));
	}

	final View view;

	ElementColorHandListener(WatchMaker watchmaker, View targetView)
	{
		super();
		owner = watchmaker;
		view = targetView;
	}
}
