package com.galvotra.LiveClock;

import android.content.Intent;
import android.view.View;

/**
 * Opens the desk clock's help screen.
 */
final class HelpClickListener implements View.OnClickListener {
	final DeskClock clock;

	HelpClickListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onClick(final View v) {
		// The desk clock is both the context and the starter, so help opens over it.
		clock.startActivity(new Intent().setClass(clock, Help.HelpMain.class));
	}
}
