/*
 * Button that shows the dont_set_wallpaper string as a long toast and then cancels the dialog,
 * storing no setting.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.widget.Toast;

final class DontSetWallpaperListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	DontSetWallpaperListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		Toast.makeText(clock.getBaseContext(), R.string.dont_set_wallpaper,
				Toast.LENGTH_LONG).show();
		dialog.cancel();
	}
}
