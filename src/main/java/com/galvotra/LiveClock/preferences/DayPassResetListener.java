/*
 * Button handler that ends the day pass by setting its start and end to the current time. It then
 * shows that time in a toast and asks DayPassPreferences to refresh its status.
 */
package com.galvotra.LiveClock.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.galvotra.LiveClock.R;

final class DayPassResetListener implements android.view.View.OnClickListener {
    final DayPassPreferences preferences;

    DayPassResetListener(DayPassPreferences daypasspreferences) {
        preferences = daypasspreferences;
    }

    @Override
    public final void onClick(View view) {
        Context context = preferences.getBaseContext();
        SharedPreferences sharedpreferences = preferences.prefs;
        long l = System.currentTimeMillis();
        // Both keys get the same value l, which gives a pass of zero length, and one edit writes
        // them together.
        sharedpreferences.edit().putLong("DayPassStart", l).putLong("DayPassEnd", l).commit();
        // The reset string takes a single argument. "hh" is the 12-hour clock with no AM/PM
        // marker, and 1 is Toast.LENGTH_LONG.
        Toast.makeText(context, String.format(context.getResources().getString(R.string.daypass_reset), new Object[]{
                      DateFormat.format("dd MMM yy hh:mm", l)
                  }), 1).show();
        preferences.updateDayPassStatus();
    }
}
