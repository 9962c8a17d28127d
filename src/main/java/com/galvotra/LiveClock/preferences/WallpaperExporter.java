/*
 * Decodes the chosen image file scaled to the screen's pixel size and writes it as a PNG to a
 * content URI under the clock provider, named by uriPath. It returns that URI string, which
 * WatchmakerPreferences stores as the local copy of the background.
 */
package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.galvotra.clock.ClockUtils;

import java.io.IOException;
import java.io.OutputStream;

final class WallpaperExporter {
	public static String exportClockImage(final Activity clockActivity, final String fileName, final String uriPath) throws IOException {
		final DisplayMetrics metrics = new DisplayMetrics();
		clockActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		final String path = "content://com.galvotra.LiveClock.clock/"+uriPath;
		final Bitmap wallpaper = ClockUtils.decodeScaledBitmap(metrics.widthPixels, metrics.heightPixels, new BitmapFactory.Options(), fileName, 2);
		// Opening the output empties the earlier copy, so it is opened once the picture is read.
		if (wallpaper == null) {
			// A file that fails to decode raises IOException, so the caller in
			// WatchmakerPreferences writes neither preference.
			throw new IOException("Not a picture: " + fileName);
		}
		final OutputStream pngStream = clockActivity.getApplicationContext().getContentResolver().openOutputStream(Uri.parse(path));
		// PNG is lossless, so the quality argument of 0 is ignored.
		wallpaper.compress(Bitmap.CompressFormat.PNG, 0, pngStream);
		pngStream.flush();
		pngStream.close();

		return path;
	}
}
