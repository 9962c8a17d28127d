/*
 * Handles a click on a layer button whose tag holds that layer's ElementParameters. A first click
 * selects the layer, resets the tint on every sibling button and tints this one red, then rebuilds
 * the element panel. A click on the already selected layer instead opens ClockElement to edit that
 * layer's element.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;

import com.galvotra.clock.data.ElementParameters;

final class LayerSelectClickListener implements android.view.View.OnClickListener
{
	final WatchMaker owner;

	LayerSelectClickListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final void onClick(View view)
	{
		int i = ((ElementParameters)view.getTag()).getLayer();
		// Compares against WatchMaker's shared selectedLayer, which other listeners read to know
		// which layer to change.
		if(owner.selectedLayer != i)
		{
			owner.selectedLayer = i;
			LinearLayout linearlayout = (LinearLayout)view.getParent();
			if(linearlayout != null)
			{
				for(int j = 0; j < linearlayout.getChildCount(); j++)
					((LinearLayout)view.getParent()).getChildAt(j).getBackground().setColorFilter(null);

			}
			// Multiplying by opaque red tints the selected button; clearing the filters first
			// keeps only one button tinted.
			view.getBackground().setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
		} else
		if(owner.selectedLayer >= 0)
		{
			// a second click on the selected layer opens its editor
			Intent intent = new Intent();
			intent.setClass(owner.getBaseContext(), ClockElement.class);
			intent.putExtra("layer", owner.selectedLayer);
			intent.putExtra("element", owner.clockParams.getElement(owner.selectedLayer));
			// The return skips showElementPanel while the editor is open.
			owner.startActivityForResult(intent, 65302);
			return;
		}
		// Also reached when selectedLayer equals the clicked layer but is negative.
		owner.showElementPanel();
	}
}
