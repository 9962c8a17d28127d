/*
 * Closes the ClockPosition activity when any button of its dialog is pressed; which button it was
 * is not checked.
 */
package com.galvotra.LiveClock.preferences;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
	FinishDialogListener(final ClockPosition clockPosition) {
		this.clockPosition = clockPosition;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.clockPosition.finish();
	}

	final ClockPosition clockPosition;
}
