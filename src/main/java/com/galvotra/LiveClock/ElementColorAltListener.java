/*
 * Applies a color picked in a color selector as the numbers color of the selected layer's dial. It
 * rebuilds the live clock face from the updated parameters, then paints the picker button with
 * that color and its hex text.
 */
package com.galvotra.LiveClock;

import android.view.View;
import android.widget.Button;

import com.galvotra.clock.data.ClockParameters;

final class ElementColorAltListener implements de.devmil.common.ui.color.ColorSelectorDialog.OnColorChangedListener
{
	final WatchMaker owner;

	@Override
	public final void colorChanged(int i)
	{
		// Reads the current parameters from the clock view, so edits made elsewhere in the preview
		// are kept.
		ClockParameters clockparameters = owner.clockView.getFaceParameters();
		clockparameters.getDial(owner.selectedLayer).setNumbersColor(i);
		owner.clockView.setFaceWithRecreate(clockparameters, true);
		view.setBackgroundColor(i);
		((Button)view).setText(WatchMaker.colorToHex(i));
	}

	final View view;

	ElementColorAltListener(WatchMaker watchmaker, View targetView)
	{
		super();
		owner = watchmaker;
		view = targetView;
	}
}
