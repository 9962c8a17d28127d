/*
 * Opens and closes the clock database once on a background thread, then sends an empty message so
 * the handler can move on. Intro supplies the application context.
 */
package com.galvotra.LiveClock;

import android.os.Handler;
import android.os.Message;

import com.galvotra.LiveClock.provider.ClockDatabaseHelper;
import com.galvotra.clock.data.ClockDatabase;

final class DatabaseInitThread extends Thread {

    final Intro intro;
    private final Handler handler;
    
    DatabaseInitThread(Intro intro, Handler handler) {
        super();
        this.intro = intro;
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        // Create database instance
        try {
            ClockDatabase db = new ClockDatabaseHelper(this.intro.getApplicationContext());
            db.getReadableDatabase();
            db.close();
        } catch (Exception ex) {
        }
        // Exceptions are ignored above, so this signal is sent whether or not the database opened.
        Message msg = Message.obtain();
        handler.sendMessage(msg);
    }
};
