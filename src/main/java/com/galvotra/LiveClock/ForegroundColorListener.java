/*
 * Color-picker callback that sets the main color of the hand on WatchMaker's selected layer and
 * rebuilds the clock face. It then repaints the button that opened the picker with that color and
 * its hex text.
 */
package com.galvotra.LiveClock;

import android.view.View;
import android.widget.Button;

import com.galvotra.clock.data.ClockParameters;

import de.devmil.common.ui.color.ColorSelectorDialog;

final class ForegroundColorListener implements ColorSelectorDialog.OnColorChangedListener {
    
    final WatchMaker watchMaker;
    final View view;
    
    ForegroundColorListener(WatchMaker watchMaker, View view) {
        this.watchMaker = watchMaker;
        this.view = view;
    }
    
    @Override
    public final void colorChanged(int newColor) {
        ClockParameters clp = watchMaker.clockView.getFaceParameters();
        // Follows the same steps as BackgroundColorListener, which changes the outline color
        // instead.
        clp.getHand(watchMaker.selectedLayer).setColor(newColor);
        watchMaker.clockView.setFaceWithRecreate(clp, false);
        this.view.setBackgroundColor(newColor);
        ((Button) this.view).setText(WatchMaker.colorToHex(newColor));
    }
}
