/*
 * Dialog button handler that stores a ClockPosition's zoom and x/y offsets as integer percentages
 * and then closes that screen.
 */
package com.galvotra.LiveClock.preferences;

import android.content.DialogInterface;

final class ClockPositionSaveListener implements DialogInterface.OnClickListener {
    final ClockPosition position;

    ClockPositionSaveListener(ClockPosition aposition) {
        position = aposition;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Scaled by 100 and truncated toward zero, so a zoom of 1.257 is stored as 125.
        position.prefs.edit().putInt("lw_clock_zoom", (int) (position.zoom * 100F)).commit();
        // The button index i is not needed, so it is reused to hold the scaled x offset.
        i = (int) (position.offsetX * 100F);
        int j = (int) (position.offsetY * 100F);
        position.prefs.edit().putInt("lw_clock_x", i).commit();
        position.prefs.edit().putInt("lw_clock_y", j).commit();
        // finish runs only after all three values are committed.
        position.finish();
    }
}
