package com.galvotra.LiveClock.preferences;

import android.preference.PreferenceScreen;

import de.devmil.common.ui.color.e;

final class BkColorListener implements e {
	BkColorListener(final WatchmakerPreferences parent, final PreferenceScreen screen) {
		this.preferences = parent;
		this.screen = screen;
	}

	@Override
	public final void a(final int selectedColor) {
		this.screen.getEditor().putInt("bkColor", selectedColor).commit();
	}
			
	final WatchmakerPreferences preferences;
	final PreferenceScreen screen;
}
