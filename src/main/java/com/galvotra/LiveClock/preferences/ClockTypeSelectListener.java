/*
 * Handles a pick in a clock-type list dialog by mapping the clicked position through a parallel
 * list of type ids, storing that id and closing the dialog.
 */
package com.galvotra.LiveClock.preferences;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ClockTypeSelectListener implements DialogInterface.OnClickListener {
    final LiveClockPreferences preferences;
    final ArrayList types;

    ClockTypeSelectListener(LiveClockPreferences liveclockpreferences, ArrayList arraylist) {
        preferences = liveclockpreferences;
        types = arraylist;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // types must hold Integers in the same order as the dialog items: with types [0, 3, 5],
        // clicking the third item stores 5.
        preferences.preferences.edit().putInt("livewallpaper_clock_type", ((Integer)types.get(i)).intValue()).commit();
        dialoginterface.dismiss();
    }
}
