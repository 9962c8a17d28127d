package com.galvotra.LiveClock;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Single tap shows or hides both button rows; double tap resets zoom and pan, or passes the tap on
 * if they are already at default.
 */
final class TapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final WatchMaker owner;

	private TapGestureListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent motionevent)
	{
		LinearLayout linearlayout = (LinearLayout)owner.findViewById(R.id.llButtons);
		// 8 is View.GONE and 0 is View.VISIBLE.
		if(linearlayout.getVisibility() == 8)
			linearlayout.setVisibility(0);
		else
			linearlayout.setVisibility(8);
		LinearLayout linearlayout1 = (LinearLayout)owner.findViewById(R.id.llButtons2);
		if(linearlayout1.getVisibility() == 8)
			linearlayout1.setVisibility(0);
		else
			linearlayout1.setVisibility(8);
		return super.onSingleTapConfirmed(motionevent);
	}

	@Override
	public final boolean onDoubleTap(MotionEvent motionevent)
	{
		// at the default zoom and position the view handles the tap, otherwise zoom and position are reset
		if(owner.scale == 1.0F && owner.lastX == owner.centerX && owner.lastY == owner.centerY)
		{
			owner.surfaceView.handleDoubleTap(true);
		} else
		{
			owner.scale = 1.0F;
			// Both the last and the active offsets go back to centre so later drags start from
			// there.
			owner.lastX = owner.offsetX = owner.centerX;
			owner.lastY = owner.offsetY = owner.centerY;
			owner.surfaceView.setTransform(owner.offsetX, owner.offsetY, owner.scale, owner.scale);
			owner.surfaceView.refresh();
		}
		return true;
	}

	/**
	 * The unused byte parameter only gives a second constructor signature.
	 */
	TapGestureListener(WatchMaker watchmaker, byte byte1)
	{
		this(watchmaker);
	}
}
