/*
 * Button that records the current clock's index under livewallpaper_clock_type, shows a
 * confirmation toast, logs an event with the theme name and cancels the dialog. currentClock must
 * be set when it is clicked.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

final class LiveWallpaperConfirmListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	LiveWallpaperConfirmListener(final DeskClock clock, final SharedPreferences.Editor editor) {
		this.clock = clock;
		this.editor = editor;
	}

	final SharedPreferences.Editor editor;

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		editor.putInt("livewallpaper_clock_type", clock.currentClock
				.getClockIndex());
		// commit writes synchronously, so the value is stored before the toast appears.
		editor.commit();
		Toast.makeText(clock.getBaseContext(), R.string.set_wallpaper,
				Toast.LENGTH_LONG).show();
        clock.trackEvent("Pressed LiveWallpaper", clock.currentClock.getThemeName());
		dialog.cancel();
	}
}
