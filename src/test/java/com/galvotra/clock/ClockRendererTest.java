package com.galvotra.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvotra.clock.data.BoxParameters;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;
import com.galvotra.clock.data.ExtraParameters;
import com.galvotra.clock.data.HandParameters;
import com.galvotra.moon.MoonPhase;
import com.galvotra.solar.GeoPosition;
import com.galvotra.solar.SunCalculator;
import com.galvotra.weather.data.CityLookup;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.WeatherServer;
import storage.AppStorage;

/**
 * Native graphics mode makes the canvas draw real pixels for getPixel to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockRendererTest {
	private static final int SIZE = 256;
	/**
	 * The centre is 128 and the radius 115, so the face reaches 243 and stays within the 256-pixel
	 * bitmap.
	 */
	private static final int CENTRE = SIZE / 2;
	private static final float RADIUS = 115;

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Draws the face at the time as the app's renderer does for a live clock. */
	private static Bitmap draw(ClockParameters face, Calendar time) {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		ClockRenderer renderer = new ClockRenderer(context());
		renderer.loadParameters(face);
		renderer.setOrigin(CENTRE, CENTRE, RADIUS);
		renderer.drawElements(new Canvas(bitmap), null, false, time, time, false, true, false, -1, false);
		return bitmap;
	}

	private static Calendar at(int hour, int minute, int second) {
		Calendar time = Calendar.getInstance();
		time.set(2024, Calendar.JUNE, 21, hour, minute, second);
		return time;
	}

	private static boolean dark(Bitmap bitmap, float x, float y) {
		int pixel = bitmap.getPixel(Math.round(x), Math.round(y));
		// "Dark" means nearly opaque with an RGB sum under 200. Black, at 0, passes; mid grey, at
		// 128 × 3 = 384, fails.
		return Color.alpha(pixel) > 200 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 200;
	}

	/**
	 * Function 3 draws its text as given, so the tests draw the expected string with it and
	 * compare that image with a face that computes its value.
	 */
	private static ClockParameters textFace(int function, String text) {
		ClockParameters face = new ClockParameters(9);
		ExtraParameters extra = new ExtraParameters();
		extra.setLayer(0);
		extra.setFunction(function);
		extra.setText(text);
		extra.setTextSize(6);
		face.setElement(0, extra);
		return face;
	}

	private static void placeObserver(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// The permissions, an enabled GPS provider and a last fix let a last-known-location query
		// answer.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void seededFaceMovesItsHandsWithTheTime() {
		ClockParameters face = ClockStorage.readClock(1, context(), "com.galvotra.LiveClock.clock");
		Bitmap quarterPast = draw(face, at(12, 15, 0));
		Bitmap quarterTo = draw(face, at(12, 45, 0));
		// The minute hand points to three, then to nine.
		assertTrue(dark(quarterPast, CENTRE + RADIUS / 2, CENTRE));
		assertFalse(dark(quarterPast, CENTRE - RADIUS / 2, CENTRE));
		assertTrue(dark(quarterTo, CENTRE - RADIUS / 2, CENTRE));
		assertFalse(dark(quarterTo, CENTRE + RADIUS / 2, CENTRE));
	}

	@Test
	public void moonBoxAndSunriseTextShowTheirComputedValues() {
		placeObserver(38.7223, -9.1393);
		// The expected sunrise is for today in the default zone, not for the drawn June date.
		Calendar sunrise = new SunCalculator(new GeoPosition(38.7223, -9.1393), TimeZone.getDefault())
				.getSunrise(Calendar.getInstance());
		String expected = new SimpleDateFormat("HH:mm", Locale.US).format(sunrise.getTime());
		assertTrue(draw(textFace(25, "HH:mm"), at(12, 0, 0)).sameAs(draw(textFace(3, expected), at(12, 0, 0))));

		ClockParameters face = new ClockParameters(9);
		BoxParameters moon = new BoxParameters();
		moon.setLayer(0);
		moon.setStyle(14);
		moon.setRingRadius(0.5f);
		face.setElement(0, moon);
		Bitmap bitmap = draw(face, at(12, 0, 0));
		Bitmap icon = MoonPhase.loadMoonIcon(context());
		// A pixel counts as lit when its red is above three quarters of the red at the icon's
		// centre.
		int plain = Color.red(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
		int lit = 0;
		int across = 0;
		// The scan runs across the box's diameter, x from about 72 to 184, keeping 2 pixels clear
		// of each antialiased edge.
		for (int x = (int) (CENTRE - RADIUS / 2) + 2; x < CENTRE + RADIUS / 2 - 2; x++, across++) {
			assertTrue("the moon covers its box", Color.alpha(bitmap.getPixel(x, CENTRE)) > 200);
			if (Color.red(bitmap.getPixel(x, CENTRE)) > plain * 3 / 4) {
				lit++;
			}
		}
		// The lit share of the diameter must be within 0.1 of the moon's rounded percent.
		assertEquals(new MoonPhase().getRoundedPercent() / 100.0, (double) lit / across, 0.1);
	}

	@Test
	public void expressionHandFollowsItsExpression() {
		ClockParameters face = new ClockParameters(9);
		HandParameters hand = new HandParameters();
		hand.setLayer(0);
		hand.setFunction(33);
		hand.setExpression("sec % 60");
		hand.setDivisions(60);
		hand.setStyle(1);
		hand.setR1(0.9f);
		hand.setLineWidth(0.05f);
		hand.setEndAngle(1);
		face.setElement(0, hand);
		// "sec % 60" over 60 divisions points right at 15 seconds and left at 45 seconds.
		assertTrue(dark(draw(face, at(10, 0, 15)), CENTRE + RADIUS / 2, CENTRE));
		assertTrue(dark(draw(face, at(10, 0, 45)), CENTRE - RADIUS / 2, CENTRE));

		hand.setExpression("30");
		// A constant 30 of 60 points straight down, and y grows downward.
		assertTrue(dark(draw(face, at(10, 0, 15)), CENTRE, CENTRE + RADIUS / 2));
	}

	@Test
	public void expressionTextReadsTheWifiSignal() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		WifiInfo signal = ShadowWifiInfo.newInstance();
		// With "%.0f", an RSSI of -65 must show as "65", the same as the plain text.
		shadowOf(signal).setRssi(-65);
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(signal);
		ClockParameters face = textFace(27, "%.0f");
		face.getExtra(0).setExpression("wifi");
		assertTrue(draw(face, at(12, 0, 0)).sameAs(draw(textFace(3, "65"), at(12, 0, 0))));
	}

	@Test
	public void weatherTextShowsTheCachedTemperature() throws Exception {
		HttpServer server = WeatherServer.start(WeatherServer.PORT, new File(WeatherServer.DATA));
		try {
			new CityLookup(context());
			CityLookup.setWoeid("1118370");
			AppStorage.init(context());
			// join makes sure the temperature is cached before the face is drawn.
			AppStorage.sync().join();
		} finally {
			// The server is stopped even when the sync fails. Drawing needs only the cache the
			// sync wrote.
			server.stop(0);
		}
		assertTrue(draw(textFace(12, "%d°C"), at(12, 0, 0)).sameAs(draw(textFace(3, "25°C"), at(12, 0, 0))));
		// The Fahrenheit text is the same reading converted: 25 × 9 / 5 + 32 = 77.
		assertTrue(draw(textFace(15, "%d°F"), at(12, 0, 0)).sameAs(draw(textFace(3, "77°F"), at(12, 0, 0))));
	}
}
