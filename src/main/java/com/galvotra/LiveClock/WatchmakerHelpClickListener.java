/*
 * Click listener for the watchmaker help screen; it stores that screen, but its onClick is empty,
 * so taps do nothing here.
 */
package com.galvotra.LiveClock;

import android.view.View;

final class WatchmakerHelpClickListener implements android.view.View.OnClickListener {
    
    final Help.HelpWatchmaker helpWatchmaker;
    
    WatchmakerHelpClickListener(Help.HelpWatchmaker helpWatchmaker) {
        this.helpWatchmaker = helpWatchmaker;
    }
    
    @Override
    public final void onClick(View v) {
    }
}
