/*
 * Turns seek bar movement into a live clock zoom. Only onProgressChanged acts; touch start and
 * stop do nothing.
 */
package com.galvotra.LiveClock.preferences;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class ZoomSeekBarListener implements OnSeekBarChangeListener {
	ZoomSeekBarListener(final ClockPosition clockPosition) {
		this.clockPosition = clockPosition;
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}

	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
	    // recalculate clock size
		this.clockPosition.zoom = ((float) seekBar.getProgress())/100.0F;						
		this.clockPosition.clockView.applyOffset(
				(int) (this.clockPosition.offsetX*this.clockPosition.clockView.getWidth()), 
				(int) (this.clockPosition.offsetY*this.clockPosition.clockView.getHeight()), 
				this.clockPosition.zoom, this.clockPosition.zoom);
		this.clockPosition.zoomLabel.setText("zoom ("+String.format("%.0f",this.clockPosition.zoom*100.0F)+"%):");
	    // The view is redrawn after each change.
	    this.clockPosition.clockView.invalidate();
	}
	
	final ClockPosition clockPosition;
}
