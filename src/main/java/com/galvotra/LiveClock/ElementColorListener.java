/*
 * Applies a picked color as the main color of the selected layer's dial. It rebuilds the clock
 * view with the new parameters and then mirrors the color, and its hex text, on the triggering
 * button.
 */
package com.galvotra.LiveClock;

import android.view.View;
import android.widget.Button;

import com.galvotra.clock.data.ClockParameters;

final class ElementColorListener implements de.devmil.common.ui.color.ColorSelectorDialog.OnColorChangedListener
{
	final WatchMaker owner;

	@Override
	public final void colorChanged(int i)
	{
		// Reads from the clock view's current parameters so other live edits are kept.
		ClockParameters clockparameters = owner.clockView.getFaceParameters();
		clockparameters.getDial(owner.selectedLayer).setColor(i);
		owner.clockView.setFaceWithRecreate(clockparameters, true);
		view.setBackgroundColor(i);
		((Button)view).setText(WatchMaker.colorToHex(i));
	}

	final View view;

	ElementColorListener(WatchMaker watchmaker, View targetView)
	{
		super();
		owner = watchmaker;
		view = targetView;
	}
}
