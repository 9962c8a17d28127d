/*
 * Stores the colour picked in the dialog under "bkColor" through the given screen's editor and
 * commits at once. WatchmakerPreferences reads that key for the dialog's starting colour.
 */
package com.galvotra.LiveClock.preferences;

import android.preference.PreferenceScreen;

import de.devmil.common.ui.color.ColorSelectorDialog;

final class BkColorListener implements ColorSelectorDialog.OnColorChangedListener {
	BkColorListener(final WatchmakerPreferences parent, final PreferenceScreen screen) {
		this.preferences = parent;
		this.screen = screen;
	}

	@Override
	public final void colorChanged(final int selectedColor) {
		this.screen.getEditor().putInt("bkColor", selectedColor).commit();
	}
			
	final WatchmakerPreferences preferences;
	final PreferenceScreen screen;
}
