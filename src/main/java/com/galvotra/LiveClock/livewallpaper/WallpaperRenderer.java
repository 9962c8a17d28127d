package com.galvotra.LiveClock.livewallpaper;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.galvotra.LiveClock.GradientPainter;
import com.galvotra.LiveClock.R;
import com.galvotra.clock.ClockRenderer;
import com.galvotra.clock.data.ClockStorage;

import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Draws the wallpaper: the background chosen in the settings, and over it the chosen face at the
 * saved position and zoom (lw_clock_x, lw_clock_y as hundredths of the screen from the centre,
 * lw_clock_zoom in hundredths).
 */
final class WallpaperRenderer {
	private final ClockWallpaperEngine engine;
	private final ClockRenderer clock;
	/**
	 * One calendar holds local time and the other the chosen zone; both are set to the same
	 * instant each frame.
	 */
	private final Calendar time = Calendar.getInstance();
	private final Calendar zoneTime = Calendar.getInstance();
	private Bitmap image;
	private boolean hideSeconds;
	private boolean frozenSeconds;
	private boolean hideClock;
	private boolean onlyOnKeyguard;
	/**
	 * -1 never equals a shown time, so the first check always asks for a drawing.
	 */
	private long lastDrawn = -1;

	WallpaperRenderer(ClockWallpaperEngine engine) {
		this.engine = engine;
		this.clock = new ClockRenderer(engine.appContext);
	}

	void applySettings(boolean hideSeconds, boolean frozenSeconds, boolean hideClock, int clockType, boolean onlyOnKeyguard) {
		this.hideSeconds = hideSeconds;
		this.frozenSeconds = frozenSeconds;
		this.hideClock = hideClock;
		this.onlyOnKeyguard = onlyOnKeyguard;
		clock.loadParameters(ClockStorage.readClock(clockType, engine.appContext, "com.galvotra.LiveClock.clock"));
		// With seconds hidden, smooth motion is off.
		clock.setSmoothMotion(!hideSeconds);
		reloadBackground();
	}

	void toggleClock() {
		hideClock = !hideClock;
	}

	/** Reads the background image again, as the settings name it. */
	void reloadBackground() {
		// The image is cleared first, so a failed or empty read leaves no stale image, and
		// drawBackground falls back to the gradient.
		image = null;
		String file = engine.prefs.getString("localImagefile", "");
		try {
			if (!"".equals(file)) {
				InputStream in = engine.appContext.getContentResolver().openInputStream(Uri.parse(file));
				image = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			// No image: the image background falls back to the gradient.
		}
	}

	/** Whether the shown second, or minute without seconds, has moved on since the last drawing. */
	boolean needsRedraw() {
		return shownTime() != lastDrawn;
	}

	private long shownTime() {
		long now = System.currentTimeMillis();
		// This counts whole minutes without seconds and whole seconds with them, so 90,500 ms
		// gives 1 or 90.
		return hideSeconds ? now / 60000 : now / 1000;
	}

	/** Draws a frame on the wallpaper's surface. */
	void redraw() {
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas canvas = null;
		try {
			// lockCanvas may return null, such as while the surface is not ready, and the frame is
			// then skipped.
			canvas = holder.lockCanvas();
			if (canvas != null) {
				draw(canvas);
			}
		} finally {
			// A locked canvas is always posted, even if drawing throws.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	void draw(Canvas canvas) {
		// The time is stamped before drawing, so needsRedraw stays false for the rest of this
		// second or minute, even when the clock is hidden.
		lastDrawn = shownTime();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		drawBackground(canvas);
		KeyguardManager keyguard = (KeyguardManager) engine.appContext.getSystemService(Context.KEYGUARD_SERVICE);
		// The background is already drawn, so a hidden clock, or an unlocked screen in keyguard
		// mode, still shows it.
		if (hideClock || (onlyOnKeyguard && !keyguard.isKeyguardLocked())) {
			return;
		}
		SharedPreferences prefs = engine.prefs;
		// The zoom is stored in hundredths, so 150 means 1.5 times.
		float zoom = prefs.getInt("lw_clock_zoom", engine.appContext.getResources().getInteger(R.integer.lw_clock_zoom)) / 100f;
		// The face is centred with a radius of half the shorter side, so a 1080 by 1920 screen
		// gives 540.
		clock.setOrigin(width / 2f, height / 2f, Math.min(width, height) / 2f);
		// The offsets are hundredths of the screen and multiplied before dividing, so an x of 10
		// on a 1080-wide screen is 10 * 1080 / 100 = 108 pixels.
		clock.setTransform(prefs.getInt("lw_clock_x", engine.appContext.getResources().getInteger(R.integer.lw_clock_x)) * width / 100,
				prefs.getInt("lw_clock_y", engine.appContext.getResources().getInteger(R.integer.lw_clock_y)) * height / 100, zoom, zoom);
		// One instant feeds both calendars, so local and zone time never fall a tick apart.
		long now = System.currentTimeMillis();
		time.setTimeInMillis(now);
		// An unknown zone id is no error, because TimeZone.getTimeZone gives GMT for it.
		zoneTime.setTimeZone(TimeZone.getTimeZone(prefs.getString("timezone", TimeZone.getDefault().getID())));
		zoneTime.setTimeInMillis(now);
		clock.drawElements(canvas, prefs.getString("cityName", ""), false, time, zoneTime, false, true, frozenSeconds, -1, false);
	}

	/** The background by bkground_type: 1 colour, 2 image, 3 green to black, 5 and 6 gradients. */
	private void drawBackground(Canvas canvas) {
		int color = engine.prefs.getInt("bkColor", Color.BLUE);
		Drawable picture;
		switch (Integer.decode(engine.prefs.getString("bkground_type", engine.appContext.getString(R.string.background_type_default)))) {
		case 1:
			canvas.drawColor(color);
			return;
		case 2:
			if (image != null) {
				picture = new BitmapDrawable(engine.appContext.getResources(), image);
				break;
			}
			// no image: the gradient of type 5
		case 4:
			// The wallpaper is this one, so the system wallpaper gives way to type 5 too.
		case 5:
			GradientPainter.drawGradient(new int[] { Color.BLACK, color, Color.BLACK }, canvas);
			return;
		case 6:
			GradientPainter.drawGradient(new int[] { Color.WHITE, color, color, Color.WHITE }, canvas);
			return;
		default:
			// Type 3, and any unknown type, gets the bundled green-to-black gradient.
			picture = engine.appContext.getResources().getDrawable(R.drawable.green_to_black_gradient);
		}
		// The picture is stretched to the whole canvas, so its aspect ratio is not kept.
		picture.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		picture.draw(canvas);
	}
}
