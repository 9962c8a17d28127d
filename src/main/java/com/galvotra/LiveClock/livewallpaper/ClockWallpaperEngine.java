package com.galvotra.LiveClock.livewallpaper;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.galvotra.LiveClock.R;

/**
 * One live wallpaper: it keeps the settings, ticks every second (or minute) while visible, and
 * hands taps to ClockGestureListener and system events to WallpaperEventReceiver.
 */
public class ClockWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
	final ClockWallpaperService service;
	final Context appContext;
	final SharedPreferences prefs;
	final WallpaperRenderer renderer;
	int doubleTapAction;
	String customApp;
	int clockType;
	boolean showSeconds;
	boolean frozenSeconds;
	boolean hideClock;
	boolean onlyOnKeyguard;
	boolean visible;
	private final Handler handler = new Handler();
	private final Runnable tick = new ClockUpdateTask(this);
	private GestureDetector gestureDetector;
	private WallpaperEventReceiver receiver;

	ClockWallpaperEngine(ClockWallpaperService s) {
		// An engine is an inner class of WallpaperService, so it must be bound to its service
		// through a qualified super call.
		s.super();
		service = s;
		appContext = s.getApplicationContext();
		// Every setting the engine and renderer read comes from this one file.
		prefs = s.getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);
		// The renderer is made last, because its constructor reads appContext from this engine.
		renderer = new WallpaperRenderer(this);
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Without this the engine gets no touch events, and the gesture listener never fires.
		setTouchEventsEnabled(true);
		gestureDetector = new GestureDetector(appContext, new ClockGestureListener(this));
		receiver = new WallpaperEventReceiver(this);
		IntentFilter events = new IntentFilter("android.intent.action.USER_PRESENT");
		events.addAction("android.intent.action.BATTERY_CHANGED");
		appContext.registerReceiver(receiver, events);
		IntentFilter scans = new IntentFilter("android.intent.action.MEDIA_SCANNER_FINISHED");
		// MEDIA_SCANNER_FINISHED comes with a file: URI, so it needs its own filter with that
		// scheme or it never matches.
		scans.addDataScheme("file");
		appContext.registerReceiver(receiver, scans);
		// The listener is registered first, then the settings are read once by hand with a null
		// key, so the engine starts from the saved values.
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, null);
	}

	@Override
	public void onDestroy() {
		// Ticking stops before teardown, so no tick runs after the listener and receiver are gone.
		handler.removeCallbacks(tick);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		appContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// This flag is kept for scheduleTick and for settings changes, which only draw while
		// visible.
		this.visible = visible;
		if (visible) {
			renderer.redraw();
			scheduleTick();
		} else {
			handler.removeCallbacks(tick);
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		renderer.redraw();
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
	}

	/** The next tick: in a second with seconds shown, else at the next minute; none while hidden. */
	void scheduleTick() {
		// Any pending tick is dropped, so repeated calls never leave two ticks queued.
		handler.removeCallbacks(tick);
		if (visible) {
			long period = showSeconds ? 1000 : 60000;
			// Ticks are aligned to the clock. At 12:00:00.250 with seconds shown, the next one
			// comes in 750 ms; without seconds, in 59,750 ms.
			handler.postDelayed(tick, period - System.currentTimeMillis() % period);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// decode also takes hex such as "0x2", and a non-number throws NumberFormatException.
		doubleTapAction = Integer.decode(prefs.getString("doubletap", appContext.getString(R.string.doubletap_default)));
		customApp = prefs.getString("lw_custom_app", "");
		clockType = prefs.getInt("livewallpaper_clock_type", appContext.getResources().getInteger(R.integer.clock_type_default));
		showSeconds = prefs.getBoolean("lw_clock_seconds", true);
		frozenSeconds = prefs.getBoolean("lw_clock_frozen_seconds", false);
		// Mode "2" is the only value that limits the clock to a locked screen.
		onlyOnKeyguard = "2".equals(prefs.getString("mode", appContext.getString(R.string.mode_default)));
		// applySettings also reloads the face and the background image, so every preference change
		// does both.
		renderer.applySettings(!showSeconds, frozenSeconds, hideClock, clockType, onlyOnKeyguard);
		if (visible) {
			renderer.redraw();
			scheduleTick();
		}
	}
}
