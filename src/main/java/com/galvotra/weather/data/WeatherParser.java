/*
 * Builds a ThemeSettings from a weather XML DOM by reading attributes of the first location,
 * atmosphere, condition and forecast elements. Returns null when the document is null or when any
 * lookup or the construction fails. Otherwise the result carries the current time as its
 * timestamp.
 */
package com.galvotra.weather.data;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WeatherParser {

	public static ThemeSettings parseWeather(Document doc) {
		ThemeSettings weatherInfo = null;
		if (doc == null) {
			Log.e("YahooWeatherHelper", "Invalid doc weatehr");
		} else {
			String city = null;
			String country = null;
			String humidity = null;
			String visibility = null;
			String text = null;
			String code = null;
			String date = null;
			String temp = null;
			String high = null;
			String low = null;
			
			try {
				Element rootElement = doc.getDocumentElement();
				// normalize merges adjacent text nodes under the root before the searches.
				rootElement.normalize();
				
				Node node;
				NodeList nodeList;			
				NamedNodeMap attrs;
				
				// location
				nodeList = rootElement.getElementsByTagName("yweather:location");
				// item(0) returns null when the tag is absent, so getAttributes throws, and the
				// catch below returns null.
				node = nodeList.item(0);
				attrs = node.getAttributes();
				if (attrs != null) {
					// getNamedItem returns null for a missing attribute, so one absent attribute
					// aborts the whole parse.
					city = attrs.getNamedItem("city").getNodeValue();
					country = attrs.getNamedItem("country").getNodeValue();
				}
				// atmosphere
				nodeList = rootElement.getElementsByTagName("yweather:atmosphere");
				node = nodeList.item(0);
				attrs = node.getAttributes();
				if (attrs != null) {
					humidity = attrs.getNamedItem("humidity").getNodeValue();
					visibility = attrs.getNamedItem("visibility").getNodeValue();				
				}
				// condition
				nodeList = rootElement.getElementsByTagName("yweather:condition");
				node = nodeList.item(0);
				attrs = node.getAttributes();
				if (attrs != null) {
					text = attrs.getNamedItem("text").getNodeValue();
					code = attrs.getNamedItem("code").getNodeValue();
					date = attrs.getNamedItem("date").getNodeValue();
					temp = attrs.getNamedItem("temp").getNodeValue();				
				}
				// forecast
				nodeList = rootElement.getElementsByTagName("yweather:forecast");
				// Only the first forecast element supplies high and low.
				node = nodeList.item(0);
				attrs = node.getAttributes();
				if (attrs != null) {
					high = attrs.getNamedItem("high").getNodeValue();
					low = attrs.getNamedItem("low").getNodeValue();				
				}
			} catch(Exception exception) {
				Log.e("YahooWeatherHelper", "Something wroing with parser data");	
				return weatherInfo;
			}
			try {
				// The "0" timestamp is ignored, because this constructor stamps the current time.
				weatherInfo = new ThemeSettings(city, country, temp, humidity, text, code,
						date, visibility, high, low, "0");
			} catch(Exception exception) {
				Log.e("YahooWeatherHelper", "Something wrong with parser data");
				exception.printStackTrace();
			}
		}
		return weatherInfo;
	}
}
