/*
 * Closes the dialog with dismiss rather than cancel, so the dialog's cancel listener, if any, is
 * not notified.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(final DeskClock clock) {
		this.clock = clock;
	}

	final DeskClock clock;

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// Dismiss the dialog
		dialog.dismiss();
	}
}
