package com.galvotra.LiveClock.livewallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper: a chosen clock face over a background, set up in LiveClockPreferences.
 */
public class ClockWallpaperService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		// The system may ask for several engines at once, such as one for a preview, and each gets
		// its own.
		return new ClockWallpaperEngine(this);
	}
}
