/*
 * Draws one clock face into a shared bitmap and pushes it to the widgets of three providers, then
 * sets an alarm so the face is redrawn each second or each minute. onStart handles the incoming
 * action, toggling the alternate zone or reloading settings, fills the ID queue and starts run on
 * a worker thread unless one is marked as running. run renders the face once, then drains the
 * queue, giving each widget a layout for its provider and a click intent chosen from the
 * preferences. Queue, running flag, bitmap, radius and preferences are static and shared by all
 * instances.
 */
package com.galvotra.LiveClock.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.galvotra.LiveClock.AdGate;
import com.galvotra.LiveClock.DeskClock;
import com.galvotra.LiveClock.R;
import com.galvotra.LiveClock.widget.BigClockWidget;
import com.galvotra.LiveClock.widget.SmallClockWidget;
import com.galvotra.LiveClock.widget.XXLClockWidget;
import com.galvotra.clock.ClockRenderer;
import com.galvotra.clock.ClockUtils;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimeZone;

public class ClockWidgetService extends Service implements Runnable {
    /**
     * Set under lock when a worker starts; cleared by run's finally block and by hasPendingWidgets
     * when the queue is empty.
     */
    private static boolean isUpdating = false;
    /**
     * FIFO of widget IDs waiting for the next rendered frame; duplicates are kept, so an ID queued
     * twice is updated twice. Every access goes through lock.
     */
    private static final Queue pendingWidgetIds = new LinkedList();
    private static final Object lock = new Object();

    /**
     * LinkedList.add always returns true, so the loop adds every ID in order and returns true
     * exactly when the array is non-empty; an empty array queues nothing and returns false.
     */
    public static boolean enqueueWidgetIds(int[] widgetIds) {
        boolean added = false;
        synchronized (lock) {
            int length = widgetIds.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                }
                Integer valueOf = Integer.valueOf(widgetIds[index]);
                if (!pendingWidgetIds.add(valueOf)) {
                    break;
                }
                index++;
                added = true;
            }
        }
        return added;
    }

    /**
     * Besides reporting, an empty queue clears isUpdating under the lock, so both run's last loop
     * check and onStart's first check release the running flag.
     */
    private static boolean hasPendingWidgets() {
        boolean pending;
        synchronized (lock) {
            pending = !pendingWidgetIds.isEmpty();
            if (!pending) {
                isUpdating = false;
            }
        }
        return pending;
    }

    private static int pollWidgetId() {
        int widgetId;
        synchronized (lock) {
            Integer head = (Integer) pendingWidgetIds.poll();
            if (head == null) {
                widgetId = 0;
            } else {
                widgetId = (int) head;
            }
        }
        return widgetId;
    }

    /**
     * Milliseconds between redraws, 1000 with seconds shown and 60000 otherwise, set on each
     * onStart; also the grid the next alarm is aligned to.
     */
    private long updateIntervalMillis = 1000;
    private String cityName;

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }

        // Checked before anything is queued, so when no UPDATE_ALL work follows, only IDs left
        // over from earlier starts lead to a redraw.
        boolean hasPending = hasPendingWidgets();

        if (prefs.getBoolean("widget_clock_seconds", getResources().getBoolean(R.bool.widget_clock_seconds_default))) {
            this.updateIntervalMillis = 1000;
        } else {
            this.updateIntervalMillis = 60000;
        }

        // WIDGET_CONTROL, sent by a widget tap when widget_action is 1, flips the stored
        // widget_aTZ flag and then becomes a full update so every widget shows the new zone
        // choice.
        if ("com.galvotra.1010time.WIDGET_CONTROL".equals(action)) {
            getBaseContext();
            useAlternateZone = prefs.getBoolean("widget_aTZ", false);
            useAlternateZone = !useAlternateZone;
            prefs.edit().putBoolean("widget_aTZ", useAlternateZone).commit();
            action = "com.galvotra.1010time.UPDATE_ALL";
        } else if ("com.galvotra.1010time.WIDGET_UPDATE_PREFS".equals(action)) {
            // Reloads zone, city, radius and quality; clearing clockParameters makes run rebuild
            // the renderer on its next pass.
            loadPreferences();
            clockParameters = null;
            action = "com.galvotra.1010time.UPDATE_ALL";
        }

        // zoneCalendar always follows the stored zone; displayCalendar uses it only while the
        // alternate zone is on, otherwise the device default.
        zoneCalendar.setTimeZone(timeZone);
        if (useAlternateZone) {
            displayCalendar.setTimeZone(timeZone);
        } else {
            displayCalendar.setTimeZone(TimeZone.getDefault());
        }

        if ("com.galvotra.1010time.UPDATE_ALL".equals(action)) {
            AppWidgetManager instance = AppWidgetManager.getInstance(this);

            ComponentName smallWidget = new ComponentName(this, SmallClockWidget.class);
            boolean smallQueued = enqueueWidgetIds(instance.getAppWidgetIds(smallWidget));

            ComponentName bigWidget = new ComponentName(this, BigClockWidget.class);
            boolean bigQueued = enqueueWidgetIds(instance.getAppWidgetIds(bigWidget));

            ComponentName xxlWidget = new ComponentName(this, XXLClockWidget.class);
            // The non-short-circuit | makes sure the XXL IDs are queued even after earlier calls
            // returned true.
            hasPending = smallQueued | bigQueued | enqueueWidgetIds(instance.getAppWidgetIds(xxlWidget));
        }

        if (hasPending) {
            synchronized (lock) {
                if (!ClockWidgetService.isUpdating) {
                    ClockWidgetService.isUpdating = true;
                    new Thread((Runnable) this).start();
                    Intent updateAll = new Intent("com.galvotra.1010time.UPDATE_ALL");
                    updateAll.setClass(this, ClockWidgetService.class);
                    PendingIntent service = PendingIntent.getService(this, 0, updateAll, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.cancel(service);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Aligns the next redraw to the next whole multiple of the interval. Example:
                    // now 1000250 with interval 1000 gives 1000250 + (1000 - 250) = 1001000; now
                    // 125000 with interval 60000 gives 180000; an exact multiple waits a full
                    // interval.
                    alarmManager.set(AlarmManager.RTC, currentTimeMillis + (this.updateIntervalMillis - (currentTimeMillis % this.updateIntervalMillis)), service);
                } else {
                    Intent updateAll = new Intent("com.galvotra.1010time.UPDATE_ALL");
                    updateAll.setClass(this, ClockWidgetService.class);
                    PendingIntent service = PendingIntent.getService(this, 0, updateAll, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // While a worker is still drawing, the queued IDs wait for its loop and a full
                    // update is retried 2000 ms of elapsed time later, replacing any alarm for the
                    // same intent.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, service);
                }
            }
        }
    }

    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private ClockRenderer renderer;
    private ClockParameters clockParameters = null;

    public void run() {
        long currentTimeMillis = System.currentTimeMillis();
        Intent intent = null;
        AppWidgetManager instance = AppWidgetManager.getInstance(getApplicationContext());
        boolean frozenSeconds = prefs.getBoolean("widget_clock_frozen_seconds", getResources().getBoolean(R.bool.widget_clock_frozen_seconds_default));
        try {
            if (lastResetMillis - currentTimeMillis < TWELVE_HOURS_MILLIS) {
                lastResetMillis = System.currentTimeMillis();
            }
            if (hasPendingWidgets()) {
                int clockType = prefs.getInt("widgetClockType", 1);
                boolean muteChimes = !prefs.getBoolean("widget_chimes", getResources().getBoolean(R.bool.widget_chimes_default));
                // The bitmap is static and shared by every widget and instance; it is created at
                // the current radius and quality, and again when either changes.
                if (widgetBitmap == null || widgetBitmap.getWidth() != radius * 2 || widgetBitmap.getConfig() != bitmapConfig) {
                    int size = radius * 2;
                    widgetBitmap = Bitmap.createBitmap(size, size, bitmapConfig);
                }
                if (clockParameters == null || clockType != clockParameters.getClockIndex()) {
                    AdGate.isDayPassActive(prefs);
                    // Loads the parameters for the chosen clock index and builds a new renderer
                    // centred in the bitmap, drawing to 95% of the radius (142.5 px for radius
                    // 150).
                    clockParameters = ClockStorage.readClock(clockType, this, "com.galvotra.LiveClock.clock");

                    renderer = new ClockRenderer(this);
                    renderer.loadParameters(clockParameters);
                    renderer.setOrigin(radius, radius, radius * 0.95f);
                }

                final ClockRenderer clockRenderer = this.renderer;
                String cityName = this.cityName;
                boolean alternateZone = useAlternateZone;
                Canvas canvas = new Canvas();
                widgetBitmap.eraseColor(0);
                canvas.setBitmap(widgetBitmap);

                displayCalendar.setTimeInMillis(System.currentTimeMillis());
                zoneCalendar.setTimeInMillis(System.currentTimeMillis());

                clockRenderer.setSmoothMotion(frozenSeconds);
                // With frozen seconds off, smooth motion is off and both calendars drop their
                // seconds, so the drawn time rests on the whole minute.
                if (!frozenSeconds) {
                    displayCalendar.set(Calendar.SECOND, 0);
                    zoneCalendar.set(Calendar.SECOND, 0);
                }
                clockRenderer.drawElements(canvas, cityName, false, displayCalendar, zoneCalendar, alternateZone, muteChimes, this.updateIntervalMillis != 1000L, -1, true);

                clockParameters.getThemeName();
                if (AdGate.shouldNotifyDayPass(this, prefs)) {
                    AdGate.showNagNotification(this);
                }

                // Also drains IDs that arrive during this loop, since onStart may queue more while
                // the worker runs; the final empty check clears isUpdating.
                while (hasPendingWidgets()) {
                    int widgetId = pollWidgetId();
                    // Each widget starts without a click intent, so none carries over from the last.
                    intent = null;
                    AppWidgetProviderInfo appWidgetInfo = instance.getAppWidgetInfo(widgetId);
                    // IDs the widget manager no longer knows return null info and are dropped.
                    if (appWidgetInfo != null) {
                        String className = appWidgetInfo.provider.getClassName();
                        boolean isSmall = className.equals(SmallClockWidget.class.getName());
                        // Layout follows the provider class: small, big, and any other provider
                        // gets the XXL layout; every layout receives the same bitmap.
                        RemoteViews remoteViews = isSmall ? new RemoteViews(getPackageName(), R.layout.smallclockwidget) : className.equals(BigClockWidget.class.getName()) ? new RemoteViews(getPackageName(), R.layout.bigclockwidget) : new RemoteViews(getPackageName(), R.layout.xxlclockwidget);
                        remoteViews.setImageViewBitmap(R.id.widget_clockview, widgetBitmap);
                        if (prefs.getBoolean("widget_touch", true)) {
                            // widget_action is a numeric string: 1 toggles the zone through this
                            // service and carries the widget ID, 2 uses
                            // ClockUtils.findClockIntent, 3 opens DeskClock, 4 splits
                            // widget_custom_app at | and passes both parts to
                            // ClockUtils.createClockIntent, and any other value leaves no click
                            // intent. A non-numeric value makes Integer.decode throw, ending the
                            // pass in the catch below with the remaining IDs still queued.
                            switch (Integer.decode(prefs.getString("widget_action", getResources().getString(R.string.widget_action_default)))) {
                                case 1:
                                    intent = new Intent(this, ClockWidgetService.class).setAction("com.galvotra.1010time.WIDGET_CONTROL");
                                    intent.putExtra("appWidgetId", widgetId);
                                    break;
                                case 2:
                                    intent = ClockUtils.findClockIntent(getBaseContext());
                                    break;
                                case 3:
                                    intent = new Intent(this, DeskClock.class).setAction("android.intent.action.MAIN");
                                    break;
                                case 4:
                                    String customApp = prefs.getString("widget_custom_app", "");
                                    if (customApp != null && customApp.contains("|")) {
                                        String packageName = customApp.split("[|]")[0];
                                        intent = ClockUtils.createClockIntent(getBaseContext(), packageName, customApp.split("[|]")[1]);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            intent = new Intent();
                        }
                        if (intent != null) {
                            // The zone-toggle intent targets this service, so it needs a service
                            // PendingIntent; every other intent starts an activity.
                            remoteViews.setOnClickPendingIntent(R.id.widget_clockview, "com.galvotra.1010time.WIDGET_CONTROL".equals(intent.getAction()) ? PendingIntent.getService(this, 0, intent, 134217728) : PendingIntent.getActivity(this, 0, intent, 0));
                        }
                        instance.updateAppWidget(widgetId, remoteViews);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ClockWidgetService.isUpdating = false;
            // In seconds mode the service keeps running between ticks; only an interval above
            // 10000 ms, the minute mode, stops it after each pass.
            if (this.updateIntervalMillis > 10000) {
                stopSelf();
            }
        }
    }

    /**
     * Static, so a radius change affects the shared bitmap once it is recreated.
     */
    private static int radius = 150;

    private final Calendar displayCalendar = Calendar.getInstance();
    private boolean useAlternateZone = false;

    private TimeZone timeZone;

    private final Calendar zoneCalendar = Calendar.getInstance();

    private static long lastResetMillis = 0;

    private void loadPreferences() {
        // TimeZone.getTimeZone falls back to GMT for an unknown ID, so timeZone is never null
        // after this.
        this.timeZone = TimeZone.getTimeZone(prefs.getString("timezone", TimeZone.getDefault().getID()));
        this.cityName = prefs.getString("cityName", "");
        // radius is static, so a new value resizes the shared bitmap at the next run; a
        // non-numeric string throws NumberFormatException.
        radius = Integer.parseInt(prefs.getString("widget_radius", getResources().getString(R.string.widget_radius_default)));
        // Switches on the code of the first character of widget_quality; an unmatched character
        // keeps the current config, and an empty string makes charAt(0) throw.
        switch (prefs.getString("widget_quality", getResources().getString(R.string.widget_quality_default)).charAt(0)) {
            case 49:
                this.bitmapConfig = Bitmap.Config.ARGB_8888;
                return;
            case 50:
                this.bitmapConfig = Bitmap.Config.ARGB_4444;
                return;
            case 51:
                this.bitmapConfig = Bitmap.Config.RGB_565;
                return;
            default:
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);

        loadPreferences();
    }

    @Override
    public void onDestroy() {
        // The bitmap is static, so it is recycled and nulled here; the next run sees null and
        // creates a new one.
        if (widgetBitmap != null) {
            if (!widgetBitmap.isRecycled()) {
                widgetBitmap.recycle();
            }
            widgetBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static Bitmap widgetBitmap = null;
    private static SharedPreferences prefs;

        private static final long TWELVE_HOURS_MILLIS = 43200000L;
}
