/*
 * Fills the whole canvas, from 0,0 to its width and height, with a fully opaque top-to-bottom
 * gradient through the given colors, building a new GradientDrawable on each call.
 */
package com.galvotra.LiveClock;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public final class GradientPainter {
	public static void drawGradient(int[] gradientColors, Canvas canvas)
	{
		GradientDrawable backgroundGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
		Rect totalBounds = new Rect(0,0,canvas.getWidth(), canvas.getHeight());      	
		backgroundGradient.setBounds(totalBounds);
		backgroundGradient.setAlpha(255);
		backgroundGradient.draw(canvas);
	}
}
