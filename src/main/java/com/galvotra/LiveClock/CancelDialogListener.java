/*
 * Dialog button handler that cancels the dialog it belongs to, which also notifies any cancel
 * listener before the dialog is dismissed.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	CancelDialogListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
