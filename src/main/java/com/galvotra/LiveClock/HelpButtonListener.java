/*
 * Opens the Help.HelpWatchmaker screen from WatchMaker when the button is clicked, building the
 * intent with the clicked view's context.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.view.View;

final class HelpButtonListener implements View.OnClickListener {
    
    final WatchMaker watchMaker;
    
    HelpButtonListener(WatchMaker watchMaker) {
        this.watchMaker = watchMaker;
    }
    
    public final void onClick(View target) {
        Intent intent = new Intent().setClass(target.getContext(), Help.HelpWatchmaker.class);
        watchMaker.startActivity(intent);
    }
}
