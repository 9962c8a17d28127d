package com.galvotra.LiveClock.preferences;

import android.preference.Preference;

/**
 * Color picker callback that stores the picked color under "bkColor" through the preference's own
 * editor.
 */
final class PreferenceColorListener implements de.devmil.common.ui.color.ColorSelectorDialog.OnColorChangedListener {
    final LiveClockPreferences preferences;
    final Preference preference;

    PreferenceColorListener(LiveClockPreferences preferences, Preference preference) {
        this.preferences = preferences;
        this.preference = preference;
    }

    @Override
    public final void colorChanged(int i) {
        preference.getEditor().putInt("bkColor", i).commit();
    }
}
