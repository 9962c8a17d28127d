/*
 * Confirmation handler that rebuilds the clock database, resets the ad state, shows a toast and
 * closes the MainPreferences activity.
 */
package com.galvotra.LiveClock.preferences;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvotra.LiveClock.R;
import com.galvotra.LiveClock.AdGate;
import com.galvotra.LiveClock.provider.ClockDatabaseHelper;
import com.galvotra.clock.data.ClockDatabase;

final class DatabaseResetListener implements DialogInterface.OnClickListener {
    final MainPreferences preferences;

    DatabaseResetListener(MainPreferences mainpreferences) {
        preferences = mainpreferences;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        //  Run the database's onCreate on a writable connection
        ClockDatabase clockdb = new ClockDatabaseHelper(preferences.getApplicationContext());
        SQLiteDatabase db = clockdb.getWritableDatabase();
        // Calls the helper's onCreate directly on the open connection, so its creation steps run
        // now even if the database already exists.
        clockdb.onCreate(db);
        // Closed here because this handler opened the connection and nothing else uses it.
        db.close();

        // The ad state is reset through the same preferences object the activity holds.
        AdGate.resetAdState(preferences.preferences);

        // The text comes from resources so that it follows the device locale.
        final String resetMessage = preferences.getApplicationContext().getResources().getString(R.string.reset_db);
        Toast.makeText(preferences.getApplicationContext(), resetMessage, Toast.LENGTH_LONG).show();

        //  Quit the preferences activity
        preferences.finish();
    }
}
