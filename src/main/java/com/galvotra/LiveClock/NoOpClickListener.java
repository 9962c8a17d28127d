/*
 * Click handler with an empty body, so pressing the button runs no code of its own.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	NoOpClickListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// Do nothing.
	}
}
