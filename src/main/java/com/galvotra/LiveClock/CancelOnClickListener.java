/*
 * Cancels the clicked dialog; cancelling, unlike dismissing, first notifies the dialog's cancel
 * listener if one is set.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener {

	CancelOnClickListener(final DeskClock clock) {
		this.clock = clock;
	}

	final DeskClock clock;

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.cancel();
	}

}
