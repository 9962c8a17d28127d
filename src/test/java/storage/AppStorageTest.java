package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galvotra.weather.data.CityLookup;
import com.galvotra.weather.data.ThemeSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {
	private static HttpServer server;

	/**
	 * One server serves every test in the class and is stopped after the last one.
	 */
	@BeforeClass
	public static void startWeatherService() throws Exception {
		server = WeatherServer.start(WeatherServer.PORT, new File(WeatherServer.DATA));
	}

	@AfterClass
	public static void stopWeatherService() {
		server.stop(0);
	}

	private static ThemeSettings syncFor(String woeid) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		new CityLookup(context);
		CityLookup.setWoeid(woeid);
		AppStorage.init(context);
		// join waits until the sync has written the settings that loadSettings reads next.
		AppStorage.sync().join();
		return AppStorage.getInstance(context).loadSettings(context);
	}

	@Test
	public void syncCachesTheServedWeather() throws Exception {
		// loadSettings gives null while nothing has been cached.
		assertNull("nothing before the first sync", AppStorage.getInstance(RuntimeEnvironment.getApplication())
				.loadSettings(RuntimeEnvironment.getApplication()));
		ThemeSettings weather = syncFor("742676");
		assertEquals("Lisbon", weather.getCity());
		assertEquals("Portugal", weather.getCountry());
		assertEquals(21, weather.getTemperature());
		assertEquals(64, weather.getHumidity());
		assertEquals(24, weather.getHigh());
		assertEquals(15, weather.getLow());
		assertEquals(32, weather.getConditionCode());
		assertEquals("Sunny", weather.getConditionText());
	}

	@Test
	public void aFeedWithoutItsForecastCachesNothing() throws Exception {
		ThemeSettings before = syncFor("44418");
		// This feed has no forecast, so the sync stores nothing and the earlier city's weather
		// stays.
		ThemeSettings after = syncFor("2459115");
		assertEquals("the earlier weather stays", before.toString(), after.toString());
		assertEquals("London", after.getCity());
	}
}
