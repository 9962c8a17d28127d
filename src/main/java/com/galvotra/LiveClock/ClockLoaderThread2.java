/*
 * Loads a clock for DeskClock off the main thread from the activity's intent and stores it in
 * lastClock. The handler then gets arg1 100 on success, or -1 with an error string.
 */
package com.galvotra.LiveClock;

import android.os.Handler;
import android.os.Message;

import com.galvotra.clock.ClockFileIo;

import java.net.SocketTimeoutException;

final class ClockLoaderThread2 extends Thread {
    final Handler handler;
    final DeskClock clock;
    
    ClockLoaderThread2(DeskClock deskClock, Handler handler) {
        super();
        clock = deskClock;
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        try {
            // The handler is also passed to loadClock. lastClock is assigned before the success
            // message is sent.
            clock.lastClock = ClockFileIo.loadClock(
                    clock.intent,
                    clock.getBaseContext(),
                    this.handler,
                    "com.galvotra.LiveClock.clock");
            Message msg = this.handler.obtainMessage();
            msg.arg1 = 100;
            msg.obj = null;
            this.handler.sendMessage(msg);            
        } catch (SocketTimeoutException e) {
            // A socket timeout gets the connection-error text. This catch must stay ahead of the
            // general Exception catch, since Java rejects a subclass catch placed after its
            // superclass.
            e.printStackTrace();
            Message msg = this.handler.obtainMessage();
            msg.arg1 = -1;
            msg.obj = clock.getResources().getString(R.string.error_connection);
            this.handler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = this.handler.obtainMessage();
            msg.arg1 = -1;
            msg.obj = clock.getResources().getString(R.string.error_unexpected);
            this.handler.sendMessage(msg);
        }
    }
}
