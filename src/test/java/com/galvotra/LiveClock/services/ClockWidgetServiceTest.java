package com.galvotra.LiveClock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.galvotra.LiveClock.DeskClock;
import com.galvotra.LiveClock.R;
import com.galvotra.LiveClock.provider.ClockProvider;
import com.galvotra.LiveClock.widget.BigClockWidget;
import com.galvotra.LiveClock.widget.SmallClockWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetServiceTest {
	private AppWidgetManager widgets;

	@Before
	public void startProviders() {
		Robolectric.setupContentProvider(ClockProvider.class, "com.galvotra.LiveClock.clock");
		widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("1010timeSettings", 0);
	}

	/** Runs what the widget provider started, and waits for its drawing thread to fill the widget. */
	private void runService(int id) throws InterruptedException {
		// The widget provider starts the service; this takes that intent and runs it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ClockWidgetService.class, started).create().startCommand(0, 1);
		// Drawing happens on another thread. This waits up to 200 x 20 ms = 4 s for the widget
		// view and its picture to appear.
		for (int i = 0; i < 200 && (shadowOf(widgets).getViewFor(id) == null || face(id).getDrawable() == null); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Places a widget as the home screen does: the host knows which provider it belongs to. */
	private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
		int id = shadowOf(widgets).createWidget(provider, layout);
		android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
		info.provider = new ComponentName(RuntimeEnvironment.getApplication(), provider);
		shadowOf(widgets).putWidgetInfo(id, info);
		return id;
	}

	private ImageView face(int id) {
		return (ImageView) ((ShadowAppWidgetManager) shadowOf(widgets)).getViewFor(id).findViewById(R.id.widget_clockview);
	}

	@Test
	public void anUpdateDrawsTheChosenFaceIntoTheWidget() throws Exception {
		// Radius 80 gives a 160 px wide bitmap (2 x 80); radius 60 later gives 120.
		prefs().edit().putInt("widgetClockType", 2).putString("widget_radius", "80").commit();
		int id = place(SmallClockWidget.class, R.layout.smallclockwidget);
		Robolectric.buildService(ClockWidgetService.class, new Intent("com.galvotra.1010time.WIDGET_UPDATE_PREFS"))
				.create().startCommand(0, 1);
		runService(id);
		Bitmap drawn = ((BitmapDrawable) face(id).getDrawable()).getBitmap();
		assertEquals(160, drawn.getWidth());
		int night = 0;
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 160; y++) {
				if (drawn.getPixel(x, y) == 0xFF0D1B3E) {
					night++;
				}
			}
		}
		// More than a quarter of the 160 x 160 pixels, that is over 6,400, must have this colour.
		assertTrue("the Night face fills the widget: " + night, night > 160 * 160 / 4);

		prefs().edit().putString("widget_radius", "60").commit();
		ServiceController<ClockWidgetService> update = Robolectric.buildService(ClockWidgetService.class,
				new Intent("com.galvotra.1010time.WIDGET_UPDATE_PREFS")).create();
		// The loop stops as soon as the picture is 120 px wide, or after 200 tries.
		for (int i = 0; i < 200 && ((BitmapDrawable) face(id).getDrawable()).getBitmap().getWidth() != 120; i++) {
			update.startCommand(0, i); // again, as the retry alarm of a busy service would
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("a smaller radius draws a smaller clock", 120, ((BitmapDrawable) face(id).getDrawable()).getBitmap().getWidth());
	}

	private Intent clickWith(String action) throws Exception {
		prefs().edit().putString("widget_action", action).commit();
		int id = place(BigClockWidget.class, R.layout.bigclockwidget);
		runService(id);
		face(id).performClick();
		Intent activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Some actions start an activity and others the service, so the started service is the
		// fallback.
		return activity != null ? activity : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void eachWidgetActionTakesItsPath() throws Exception {
		Intent zone = clickWith("1");
		// Action "1" sends a control intent back to the service, and running it toggles
		// widget_aTZ.
		assertEquals("com.galvotra.1010time.WIDGET_CONTROL", zone.getAction());
		Robolectric.buildService(ClockWidgetService.class, zone).create().startCommand(0, 1);
		assertTrue("the zone toggles", prefs().getBoolean("widget_aTZ", false));

		// The alarm clock activity is registered so that action "2" finds something to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
		assertEquals("com.android.deskclock.AlarmClock", clickWith("2").getComponent().getClassName());

		Intent desk = clickWith("3");
		assertEquals(DeskClock.class.getName(), desk.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, desk.getAction());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName("org.example.notes", "org.example.notes.Main"));
		// The custom app uses the same "package|class" form that the app selector stores.
		prefs().edit().putString("widget_custom_app", "org.example.notes|org.example.notes.Main").commit();
		assertEquals("org.example.notes.Main", clickWith("4").getComponent().getClassName());
	}
}
