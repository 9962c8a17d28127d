/*
 * Applies a picked color as the main color of the selected layer's box. It pushes the changed
 * parameters back into the clock view with a recreate, then shows the color and its hex form on
 * the button that opened the picker.
 */
package com.galvotra.LiveClock;

import android.view.View;
import android.widget.Button;

import com.galvotra.clock.data.ClockParameters;

final class ElementColorDialListener implements de.devmil.common.ui.color.ColorSelectorDialog.OnColorChangedListener
{
	final WatchMaker owner;

	@Override
	public final void colorChanged(int i)
	{
		// Starts from the clock view's current parameters so other live edits are kept.
		ClockParameters clockparameters = owner.clockView.getFaceParameters();
		clockparameters.getBox(owner.selectedLayer).setColor(i);
		owner.clockView.setFaceWithRecreate(clockparameters, true);
		view.setBackgroundColor(i);
		((Button)view).setText(WatchMaker.colorToHex(i));
	}

	final View view;

	ElementColorDialListener(WatchMaker watchmaker, View targetView)
	{
		super();
		owner = watchmaker;
		view = targetView;
	}
}
