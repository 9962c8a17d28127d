/*
 * Dialog click listener tied to WatchMaker whose onClick body is empty, so a press changes nothing
 * here.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;

final class WatchMakerDialogClickListener implements  DialogInterface.OnClickListener {
    
    final WatchMaker watchMaker;
    
    WatchMakerDialogClickListener(WatchMaker watchMaker) {
        this.watchMaker = watchMaker;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        
    }
}
