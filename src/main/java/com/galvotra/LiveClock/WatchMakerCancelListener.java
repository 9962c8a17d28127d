/*
 * Dialog button listener whose onClick is empty; it keeps a WatchMaker reference, but a press
 * changes no clock state.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class WatchMakerCancelListener implements android.content.DialogInterface.OnClickListener {

    final WatchMaker watchMaker;
    
    WatchMakerCancelListener(WatchMaker watchMaker) {
        this.watchMaker = watchMaker;
    }
    
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
    }
}
