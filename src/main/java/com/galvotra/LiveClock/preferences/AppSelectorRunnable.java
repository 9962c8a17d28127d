/*
 * Fills the selector's launcherApps first, then posts the grid build to the UI thread, so the grid
 * is built only after the list is loaded.
 */
package com.galvotra.LiveClock.preferences;

final class AppSelectorRunnable implements Runnable {
	AppSelectorRunnable(final AppSelector appSelector) {
		this.appSelector = appSelector;
	}

	public final void run() {
		AppSelector.loadLauncherApps(this.appSelector);
		this.appSelector.runOnUiThread(new AppGridRunnable(this));
	}
	
	final AppSelector appSelector;
}
