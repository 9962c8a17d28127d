package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotra.weather.data.CityLookup;
import com.galvotra.weather.data.ThemeSettings;
import com.galvotra.weather.data.WeatherClient;

/**
 * The weather cache that clock faces read: sync fetches the weather for the stored city and keeps
 * it; loadSettings gives back what was kept.
 */
public final class AppStorage {
	private static final String PREFS = "weather";
	private static final String SETTINGS = "settings";

	/**
	 * The application context, so this static field keeps no Activity alive.
	 */
	private static Context context;
	private static AppStorage instance;

	private AppStorage() {
	}

	public static void init(Context context) {
		AppStorage.context = context.getApplicationContext();
	}

	/**
	 * Each call replaces the stored context, though only one instance is ever made.
	 */
	public static synchronized AppStorage getInstance(Context context) {
		init(context);
		if (instance == null) {
			instance = new AppStorage();
		}
		return instance;
	}

	/**
	 * Fetches the weather for the stored WOEID off the UI thread and caches it; a failed fetch
	 * keeps the earlier weather. Needs init first.
	 *
	 * @return the thread doing the fetch
	 */
	public static Thread sync() {
		// Read once, at start. Before init it is null and the worker thread fails.
		final Context appContext = context;
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Sets CityLookup's shared preferences before its static getWoeid reads them.
				new CityLookup(appContext);
				ThemeSettings weather = WeatherClient.getInstance(appContext).fetchWeather(CityLookup.getWoeid());
				if (weather != null) {
					appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
							.putString(SETTINGS, weather.toString()).commit();
				}
			}
		};
		thread.start();
		return thread;
	}

	/** The cached weather, or null when none was fetched yet. */
	public ThemeSettings loadSettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String settings = prefs.getString(SETTINGS, "");
		// Malformed non-empty text still gives a ThemeSettings with defaults, not null.
		return "".equals(settings) ? null : new ThemeSettings(settings);
	}
}
