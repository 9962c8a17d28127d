package com.galvotra.LiveClock;

import android.view.ScaleGestureDetector;

/**
 * Applies pinch zoom to the clock surface.
 */
final class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final WatchMaker owner;

	private PinchScaleListener(WatchMaker watchmaker)
	{
		owner = watchmaker;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector scalegesturedetector)
	{
		owner.scale *= scalegesturedetector.getScaleFactor();
		// Keeps the scale between 0.01 and 50, so repeated pinches can't shrink the view to
		// nothing or enlarge it without limit.
		owner.scale = Math.max(0.01F, Math.min(owner.scale, 50F));
		owner.surfaceView.setTransform(owner.offsetX, owner.offsetY, owner.scale, owner.scale);
		return true;
	}

	/**
	 * The unused byte parameter only gives a second constructor signature.
	 */
	PinchScaleListener(WatchMaker watchmaker, byte byte1)
	{
		this(watchmaker);
	}
}
