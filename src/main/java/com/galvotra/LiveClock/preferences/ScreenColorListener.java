package com.galvotra.LiveClock.preferences;

import android.preference.PreferenceScreen;

/**
 * Same "bkColor" write as PreferenceColorListener, but through the preference screen's editor.
 */
final class ScreenColorListener implements de.devmil.common.ui.color.ColorSelectorDialog.OnColorChangedListener {
    final MainPreferences preferences;
    final PreferenceScreen screen;

    ScreenColorListener(MainPreferences mainpreferences, PreferenceScreen preferencescreen) {
        preferences = mainpreferences;
        screen = preferencescreen;
    }

    @Override
    public final void colorChanged(int i) {
        screen.getEditor().putInt("bkColor", i).commit();
    }
}
