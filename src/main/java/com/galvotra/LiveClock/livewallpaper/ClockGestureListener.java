/*
 * Turns double taps and single taps on the live wallpaper into actions on a shared
 * ClockWallpaperEngine. The engine's fields hold the chosen tap action, the current clock index,
 * the preferences and the renderer. A double tap either toggles the clock or launches an activity,
 * depending on the engine's double tap action. A single tap acts only in preview mode, where the
 * left and right thirds of the screen step to the previous or next stored clock. The chosen clock
 * is then written to preferences and pushed to the renderer so the preview redraws.
 */
package com.galvotra.LiveClock.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.galvotra.LiveClock.AdGate;
import com.galvotra.clock.ClockUtils;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

/**
 * Listens for tap gestures and performs corresponding actions.
 */
final class ClockGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Both gestures read and write their state through this shared engine rather than keeping any
     * in the listener.
     */
    final ClockWallpaperEngine engine;

    ClockGestureListener(ClockWallpaperEngine e) {
        this.engine = e;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Every branch returns true, so a double tap is always consumed, even when nothing
        // launches or the action value is unknown.
        switch (this.engine.doubleTapAction) {
            case 1:
                // toggle the clock
                this.engine.renderer.toggleClock();
                this.engine.renderer.redraw();
                return true;
            case 2:
                // start the default clock app
                Intent intent = ClockUtils.findClockIntent(engine.appContext);
                if (intent != null) {
                    // Starting an activity from the wallpaper service rather than an activity
                    // context needs FLAG_ACTIVITY_NEW_TASK. Any exception from the launch is
                    // swallowed so a missing app cannot crash the wallpaper.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        this.engine.service.startActivity(intent);
                    } catch (Exception e2) {
                    }
                }
                return true;
            case 3:
                // start the desk clock
                Intent deskClock = new Intent().setClass(this.engine.service.getApplicationContext(), com.galvotra.LiveClock.DeskClock.class);
                if (deskClock != null) {

                    deskClock.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    deskClock.setAction(Intent.ACTION_MAIN);
                    try {
                        this.engine.service.startActivity(deskClock);
                    } catch (Exception e2) {

                    }
                }
                return true;
            case 4:
                // start the chosen app ("package|class")
                if (this.engine.customApp != null && this.engine.customApp.contains("|")) {
                    // split takes a regex, so the pipe is wrapped in a character class, because a
                    // bare | would split between every character. For example "a.b|a.b.Main" gives
                    // package "a.b" and class "a.b.Main".
                    String packageName = this.engine.customApp.split("[|]")[0];
                    String className = this.engine.customApp.split("[|]")[1];
                    intent = ClockUtils.createClockIntent(this.engine.appContext, packageName, className);
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            this.engine.service.startActivity(intent);
                        } catch (Exception e2) {
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {
        // Outside preview, the tap goes to the default handler, which reports it as not handled.
        if (!this.engine.isPreview()) {
            return super.onSingleTapConfirmed(e);
        }
        /*
        * only in preview mode - switch the clock
        */
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) this.engine.service.getBaseContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            // Taps in the bottom tenth of the screen are left alone: with a height of 1920, any
            // tap with y above 1728 goes to the default handler.
            if (((int) e.getY()) > ((double) height) * 0.9d) {
                return super.onSingleTapConfirmed(e);
            }
            int width = dm.widthPixels;
            int xPos = (int) e.getX();
            Context context = this.engine.appContext;
            AdGate.isDayPassActive(this.engine.prefs);
            ClockParameters clockParams = ClockStorage.readClock(
                    this.engine.clockType, context, "com.galvotra.LiveClock.clock");
            if (xPos < width / 3) {
                // left third: previous clock, wrapping to the last one
                Cursor c;
                context = this.engine.service.getBaseContext();
                AdGate.isDayPassActive(this.engine.prefs);
                ContentResolver contentResolver = context.getContentResolver();
                // width is reused to hold the current clock index. With no current clock it is 0,
                // so the "_id < 0" query finds nothing and the wrap-around query below picks the
                // highest id.
                if (clockParams == null) {
                    width = 0;
                } else {
                    width = clockParams.getClockIndex();
                }
                // Rows with a smaller id come highest first, so the first row is the nearest
                // previous clock: for index 5 with ids 2, 4 and 7, it picks 4.
                c = contentResolver.query(ClockStorage.getClocksUri("com.galvotra.LiveClock.clock"), new String[]{"_id", "Name"}, "_id" + "<" + width, null, "_id DESC");
                if (c != null) {
                    if (c.moveToFirst()) {
                        clockParams = ClockStorage.readClockFromCursor(
                                context, c, contentResolver, "com.galvotra.LiveClock.clock");
                    } else {
                        // No smaller id exists, so wrap around to the clock with the highest id.
                        c.close();
                        c = contentResolver.query(ClockStorage.getClocksUri("com.galvotra.LiveClock.clock"), new String[]{"_id", "Name"}, null, null, "_id DESC");
                        if (c.moveToFirst()) {
                            clockParams = ClockStorage.readClockFromCursor(context, c, contentResolver, "com.galvotra.LiveClock.clock");
                        }
                    }
                    c.close();
                } else {
                    c =
                            contentResolver.query(ClockStorage.getClocksUri("com.galvotra.LiveClock.clock"), new String[]{"_id", "Name"}, null, null, "_id DESC");
                    if (c.moveToFirst()) {
                        clockParams = ClockStorage.readClockFromCursor(context, c, contentResolver, "com.galvotra.LiveClock.clock");
                    }
                    c.close();
                }
            } else if (xPos > (width * 2) / 3) {
                // right third: next clock
                Context appContext = this.engine.service.getBaseContext();
                AdGate.isDayPassActive(this.engine.prefs);
                clockParams = ClockStorage.readNextClock(clockParams, appContext, "com.galvotra.LiveClock.clock");
            }
            /*
            * set the new clock type
            */
            SharedPreferences.Editor prefsEditor = this.engine.prefs.edit();
            // The middle third skips both branches, keeping the current clock but still saving and
            // reapplying it. A null clock here throws and ends in the catch, which hands the tap
            // to the default handler.
            this.engine.clockType = clockParams.getClockIndex();
            prefsEditor.putInt("livewallpaper_clock_type", this.engine.clockType);
            // commit writes synchronously, so the stored clock type is saved before the renderer
            // is updated.
            prefsEditor.commit();
            this.engine.renderer.applySettings(
                    !this.engine.showSeconds,
                    this.engine.frozenSeconds,
                    this.engine.hideClock,
                    this.engine.clockType,
                    this.engine.onlyOnKeyguard);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return super.onSingleTapConfirmed(e);
        }
    }
}
