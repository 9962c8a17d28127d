/*
 * Color-picker callback that, despite its name, sets the outline color of the hand on WatchMaker's
 * selected layer. It then rebuilds the clock face and repaints the button that opened the picker
 * with the new color and its hex text.
 */
package com.galvotra.LiveClock;

import android.view.View;
import android.widget.Button;

import com.galvotra.clock.data.ClockParameters;

import de.devmil.common.ui.color.ColorSelectorDialog;

final class BackgroundColorListener implements ColorSelectorDialog.OnColorChangedListener {
    
    final WatchMaker watchMaker;
    final View view;
    
    BackgroundColorListener(WatchMaker watchMaker, View view) {
        this.watchMaker = watchMaker;
        this.view = view;
    }
    
    @Override
    public final void colorChanged(int newColor) {
        ClockParameters clp = watchMaker.clockView.getFaceParameters();
        clp.getHand(watchMaker.selectedLayer).setOutlineColor(newColor);
        watchMaker.clockView.setFaceWithRecreate(clp, false);
        // The view must be a Button: its background shows the chosen color and its label shows the
        // hex string.
        this.view.setBackgroundColor(newColor);
        ((Button) this.view).setText(WatchMaker.colorToHex(newColor));
    }
}
