/*
 * Button that shows the dont_set_widget string as a long toast and then cancels the dialog,
 * storing no setting.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.widget.Toast;

final class DontSetWidgetListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	DontSetWidgetListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		Toast.makeText(clock.getBaseContext(), R.string.dont_set_widget,
				Toast.LENGTH_LONG).show();
		dialog.cancel();
	}
}
