package com.galvotra.LiveClock.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galvotra.LiveClock.R;
import com.galvotra.weather.data.CityLookup;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.WeatherServer;

/**
 * The city search runs against a local weather server, started once for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseWeatherCityTest {
	private static HttpServer server;

	@BeforeClass
	public static void startWeatherService() throws Exception {
		server = WeatherServer.start(WeatherServer.PORT, new File(WeatherServer.DATA));
	}

	@AfterClass
	public static void stopWeatherService() {
		server.stop(0);
	}

	/** Types the city, presses Set and waits for the search thread to report back. */
	private static ChooseWeatherCity search(String city) throws InterruptedException {
		ChooseWeatherCity screen = Robolectric.buildActivity(ChooseWeatherCity.class).setup().get();
		((EditText) screen.findViewById(R.id.etWeatherCity)).setText(city);
		screen.findViewById(R.id.btChooseWeatherCity_Set).performClick();
		// Running queued main-thread work lets the click start the search and show its progress
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		// The search reports back from another thread. This waits up to 100 x 50 ms = 5 s while
		// the dialog still shows.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	@Test
	public void setStoresTheWoeidAndNameOfAKnownCity() throws Exception {
		ChooseWeatherCity screen = search("London");
		assertEquals(44418, CityLookup.getWoeid());
		assertEquals("London", CityLookup.getCity());
		assertEquals("London", screen.getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE)
				.getString("weatherCity", ""));
		assertEquals("WOEID: 44418 (London)", ((TextView) screen.findViewById(R.id.tvWOEID)).getText().toString());
	}

	@Test
	public void theMainSettingsSummaryNamesTheChosenCity() throws Exception {
		// The settings screen is built before the search, so its summary must follow the change
		// and not only read it at creation.
		MainPreferences main = Robolectric.buildActivity(MainPreferences.class).setup().get();
		search("Tokyo");
		assertTrue(main.findPreference("weatherCity").getSummary().toString().endsWith(" Tokyo"));
	}

	@Test
	public void anUnknownCityLeavesTheStoredOne() throws Exception {
		// Paris is stored first, so the failed lookup has a known city it must leave in place.
		search("Paris");
		search("Atlantis");
		assertEquals(615702, CityLookup.getWoeid());
		assertEquals("Paris", CityLookup.getCity());
	}
}
