/*
 * Saves a compound button's checked state under the "disableAds" key in the shared preferences of
 * the DayPassPreferences it was built with.
 */
package com.galvotra.LiveClock.preferences;

import android.widget.CompoundButton;

final class AdsToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final DayPassPreferences preferences;

    AdsToggleListener(DayPassPreferences daypasspreferences) {
        preferences = daypasspreferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // commit() writes synchronously, so the flag is stored before the callback returns.
        preferences.prefs.edit().putBoolean("disableAds", flag).commit();
    }
}
