package com.galvotra.LiveClock.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.galvotra.LiveClock.provider.ClockProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Native graphics mode makes drawing land in real pixels, so the tests can read colours back from
 * the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWallpaperEngineTest {

	/** The system's side of a wallpaper: a bitmap for the surface and the preview flag. */
	static final class HostedEngine extends ClockWallpaperEngine {
		/**
		 * The bitmap is the whole surface, 800 x 400, so its centre is (400, 200); the sample
		 * points below depend on this size.
		 */
		final Bitmap screen = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		int frames;
		boolean preview;

		HostedEngine(ClockWallpaperService service) {
			super(service);
		}

		@Override
		public boolean isPreview() {
			return preview;
		}

		@Override
		public SurfaceHolder getSurfaceHolder() {
			return new SurfaceHolder() {
				public Canvas lockCanvas() {
					// Each lockCanvas call is one frame drawn, so tests compare this counter
					// before and after an event.
					frames++;
					return new Canvas(screen);
				}

				public void unlockCanvasAndPost(Canvas canvas) {
				}

				public void addCallback(Callback callback) {
				}

				public void removeCallback(Callback callback) {
				}

				public boolean isCreating() {
					return false;
				}

				public void setType(int type) {
				}

				public void setFixedSize(int width, int height) {
				}

				public void setSizeFromLayout() {
				}

				public void setFormat(int format) {
				}

				public void setKeepScreenOn(boolean screenOn) {
				}

				public Canvas lockCanvas(Rect dirty) {
					return lockCanvas();
				}

				public Surface getSurface() {
					return null;
				}

				public Rect getSurfaceFrame() {
					return new Rect(0, 0, screen.getWidth(), screen.getHeight());
				}
			};
		}
	}

	private SharedPreferences prefs;

	@Before
	public void startProviders() {
		Robolectric.setupContentProvider(ClockProvider.class, "com.galvotra.LiveClock.clock");
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("1010timeSettings", 0);
	}

	private static HostedEngine engine() {
		ClockWallpaperService service = Robolectric.buildService(ClockWallpaperService.class).create().get();
		HostedEngine engine = new HostedEngine(service);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static boolean white(Bitmap screen, int x, int y) {
		return screen.getPixel(x, y) == Color.WHITE;
	}

	@Test
	public void drawsItsFaceAtTheSavedPosition() {
		prefs.edit().putInt("lw_clock_x", 25).putInt("lw_clock_zoom", 90).putString("bkground_type", "1")
				.putInt("bkColor", Color.BLACK).commit();
		HostedEngine engine = engine();
		// The white Classic face, 200 px to the right of the centre, radius about 176 px.
		int whiteSamples = 0;
		// The face centre is (600, 200), and each point is 78 px off on both axes, about 110 px
		// from the centre. That is well inside the 176 px radius.
		for (int[] at : new int[][] { { 678, 122 }, { 678, 278 }, { 522, 278 }, { 522, 122 } }) {
			whiteSamples += white(engine.screen, at[0], at[1]) ? 1 : 0;
		}
		// Only two of the four must be white, so a hand or mark crossing one sample point does not
		// fail the test.
		assertTrue("the face is where it was put", whiteSamples >= 2);
		// x = 210 is 390 px left of the face centre at 600, beyond the 176 px radius, so only the
		// background can show there.
		assertEquals("the screen centre is background", Color.BLACK, engine.screen.getPixel(400 - 190, 200));
		engine.onDestroy();
	}

	@Test
	@Config(instrumentedPackages = "com.galvotra.LiveClock.livewallpaper") // its clock stands still until advanced
	public void redrawsWhenTheTimeMovesOn() {
		HostedEngine engine = engine();
		int frames = engine.frames;
		// Right after the first frame nothing has changed, so no redraw is due yet.
		assertFalse(engine.renderer.needsRedraw());
		// A little over one second, so at least one whole second has passed on the shown clock.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
		assertTrue(engine.renderer.needsRedraw());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("the tick drew a new frame", engine.frames > frames);
		// Once hidden, three seconds of idling must add no frames at all.
		engine.onVisibilityChanged(false);
		int hidden = engine.frames;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("no ticks while hidden", hidden, engine.frames);
		engine.onDestroy();
	}

	@Test
	public void aTapOnTheRightThirdOfThePreviewShowsTheNextFace() {
		HostedEngine engine = engine();
		// Preview is set after creation; the tap is handled with the flag as it is at touch time.
		engine.preview = true;
		android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// 0.9 of the width lies past two thirds, inside the right third.
		float x = screen.widthPixels * 0.9f;
		float y = screen.heightPixels * 0.5f;
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down, at the same point, so it counts as a tap and not a drag.
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, prefs.getInt("livewallpaper_clock_type", 0));
		assertEquals(2, engine.clockType);
		engine.onDestroy();
	}
}
