/*
 * Stores the current clock's index as widgetClockType, starts ClockWidgetService with the
 * UPDATE_ALL action, shows a toast, logs a Menu Widget event and cancels the dialog.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.galvotra.LiveClock.services.ClockWidgetService;

final class SetWidgetListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	SetWidgetListener(final DeskClock clock, final SharedPreferences.Editor editor) {
		this.clock = clock;
		this.editor = editor;
	}

	final SharedPreferences.Editor editor;

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		editor.putInt("widgetClockType",
                this.clock.currentClock.getClockIndex());
        // The value is committed before the service is started, so it is already stored when the
        // service runs.
        editor.commit();
		// setClass makes the intent explicit, so it reaches ClockWidgetService only.
		final Intent updateIntent = new Intent(
				"com.galvotra.1010time.UPDATE_ALL");
		updateIntent.setClass(clock.getBaseContext(),
				ClockWidgetService.class);
		clock.startService(updateIntent);
		Toast.makeText(clock.getBaseContext(), R.string.set_widget,
				Toast.LENGTH_LONG).show();
        clock.trackEvent("Menu Widget", clock.currentClock.getThemeName());
		dialog.cancel();
	}
}
