/*
 * Reacts to system broadcasts for the wallpaper engine. Media scan completion reloads the
 * background and then, like user unlock and battery changes, triggers a redraw. Any other action
 * is ignored.
 */
package com.galvotra.LiveClock.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listens for user present, battery and media scanner events. */
final class WallpaperEventReceiver extends BroadcastReceiver {

    final ClockWallpaperEngine engine;

    WallpaperEventReceiver(ClockWallpaperEngine e) {
        this.engine = e;
    }

    @Override
    public final void onReceive(final Context ctx, final Intent intent) {
        switch (intent.getAction()) {
            case "android.intent.action.MEDIA_SCANNER_FINISHED":
                engine.renderer.reloadBackground();
                // also redraw, like the other events
            case "android.intent.action.USER_PRESENT":
            case "android.intent.action.BATTERY_CHANGED":
                // Redraws are skipped while the wallpaper is hidden.
                if (engine.visible) {
                    engine.renderer.redraw();
                }
                break;
            default:
                break;
        }
    }
}
