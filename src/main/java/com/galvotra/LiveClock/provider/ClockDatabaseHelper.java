package com.galvotra.LiveClock.provider;

import android.content.Context;

import com.galvotra.clock.data.ClockDatabase;

/*
 * A helper class which manages the database of clocks.
 * 
 */

  public final class ClockDatabaseHelper extends ClockDatabase {

  public ClockDatabaseHelper(Context context) {
    super(context);
  }
}
