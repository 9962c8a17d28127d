/*
 * Extracts a location id string from an XML DOM response, returning null when the document is
 * null.
 */
package com.galvotra.weather.data;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WoeidParser {

	// Reads the text of the first <woeid> element of the response.
	public static String parseWoeid(Document doc) {
		String woeid = null;
		if (doc == null) {
			Log.e("YahooCountrySupport", "Invalid doc weatehr");
		} else {			
			try {
				Element rootElement = doc.getDocumentElement();
				rootElement.normalize();
				
				Node node;
				NodeList nodeList = rootElement.getElementsByTagName("woeid");
				node = nodeList.item(0);
				// A missing woeid element or text child throws here, and the catch leaves woeid
				// null.
				woeid = node.getFirstChild().getNodeValue();	
					
			} catch(Exception exception) {
				Log.e("YahooCountrySupport", "Something wrong with parser data");	
			}
		}
		return woeid;
	}
}
