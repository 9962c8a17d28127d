package com.galvotra.weather.data;

import android.content.Context;
import android.util.Log;

import com.galvotra.LiveClock.R;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Client of the weather service named by the string resource weather_server: it looks up a
 * city's WOEID and fetches the weather feed for a WOEID.
 */
public final class WeatherClient {
	/**
	 * One per process; the server prefix comes from the first Context passed in.
	 */
	private static WeatherClient instance;
	private final String server;

	private WeatherClient(String server) {
		this.server = server;
	}

	public static synchronized WeatherClient getInstance(Context context) {
		if (instance == null) {
			instance = new WeatherClient(context.getString(R.string.weather_server));
		}
		return instance;
	}

	/**
	 * The WOEID of a city; blocks on the network.
	 *
	 * @param city the city's name, already URL-encoded
	 * @return the WOEID, or null when the city is not found or the service cannot be reached
	 */
	public String findWoeid(String city) {
		// The path is appended directly to weather_server, so that value must end where a path may
		// follow.
		return WoeidParser.parseWoeid(fetch(server + "woeid?q=" + city));
	}

	/** The weather at a WOEID, or null when it cannot be fetched or read; blocks on the network. */
	public ThemeSettings fetchWeather(int woeid) {
		return WeatherParser.parseWeather(fetch(server + "forecast?w=" + woeid));
	}

	private static Document fetch(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			// Each timeout is 5 s. The read timeout bounds each blocking read, not the whole
			// download.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					// The default factory is not namespace-aware, so elements keep prefixed names
					// such as yweather:location, which WeatherParser matches literally.
					return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("WeatherClient", "Cannot fetch " + address, e);
			return null;
		}
	}
}
