/*
 * Resets the clock preview to its default zoom and position, which come from integer resources
 * given in percent.
 */
package com.galvotra.LiveClock.preferences;

import android.view.View;
import android.view.View.OnClickListener;

import com.galvotra.LiveClock.R;

final class ZoomButtonListener implements OnClickListener {
	ZoomButtonListener(final ClockPosition clockPosition) {
		this.clockPosition = clockPosition;
	}

	public final void onClick(final View v) {
		// default zoom and position
		clockPosition.zoom = ((float) clockPosition.getResources().getInteger(R.integer.lw_clock_zoom))/100.0F;						
		clockPosition.zoomLabel.setText("zoom ("+String.format("%.0f",clockPosition.zoom*100.0F)+"%):");
		clockPosition.offsetX = ((float) clockPosition.getResources().getInteger(R.integer.lw_clock_x))/100.0F;
		clockPosition.offsetY = ((float) clockPosition.getResources().getInteger(R.integer.lw_clock_y))/100.0F;
		// Offsets are fractions of the view size, so an offsetX of 0.5 on a 400-pixel-wide view
		// passes 200 pixels.
		clockPosition.clockView.applyOffset(
				(int) (clockPosition.offsetX*clockPosition.clockView.getWidth()), 
				(int) (clockPosition.offsetY*clockPosition.clockView.getHeight()), 
				clockPosition.zoom, clockPosition.zoom);
	}	

	final ClockPosition clockPosition;
}
