/*
 * On click, runs the database helper's onCreate against a writable database and closes it, resets
 * the ad state kept in the activity's preferences, shows the reset_db message and finishes the
 * activity.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.galvotra.LiveClock.provider.ClockDatabaseHelper;
import com.galvotra.clock.data.ClockDatabase;

final class ResetDatabaseListener implements DialogInterface.OnClickListener {
	final DeskClock clock;

	ResetDatabaseListener(final DeskClock clock) {
		this.clock = clock;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		final ClockDatabase database = new ClockDatabaseHelper(clock
                .getApplicationContext());
		final SQLiteDatabase db = database.getWritableDatabase();
		database.onCreate(db);
		db.close();
		AdGate.resetAdState(clock.preferences);
		final String db_reset = clock.getApplicationContext().getResources()
				.getString(R.string.reset_db);
		// The toast uses the application context, which stays valid after the activity finishes on
		// the next line.
		Toast.makeText(clock.getApplicationContext(), db_reset,
				Toast.LENGTH_LONG).show();
		clock.finish();
	}
}
