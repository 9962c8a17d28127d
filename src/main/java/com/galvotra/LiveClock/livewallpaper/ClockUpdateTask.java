package com.galvotra.LiveClock.livewallpaper;

/**
 * Redraws the clock face when needed and schedules the next tick.
 */
final class ClockUpdateTask implements Runnable {
    final ClockWallpaperEngine engine;

    ClockUpdateTask( ClockWallpaperEngine e ) {
        this.engine = e;
    }

    @Override
    public final void run() {
        // The redraw happens only when the renderer reports a change, but the next tick is
        // scheduled every time, so the loop keeps running.
        if ( engine.renderer.needsRedraw() ) {
            engine.renderer.redraw();
        }
        engine.scheduleTick();
    }
}
