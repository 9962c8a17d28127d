package com.galvotra.LiveClock.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityProviderTest {

	@Test
	public void searchFindsACityByTheStartOfItsName() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.galvotra.LiveClock.city/search_suggest_query/lisb"),
						new String[] { "suggest_text_1", "suggest_intent_data" }, null, null, null);
		// The prefix "lisb" matches exactly one city.
		assertEquals(1, cursor.getCount());
		assertEquals("Lisbon, Portugal", cursor.getString(0));
		// The intent data is the city name, "#" and the zone id.
		assertEquals("Lisbon, Portugal#Europe/Lisbon", cursor.getString(1));
		cursor.close();

		// When no city matches, the query returns null rather than an empty cursor.
		assertNull("no city starts so", RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.galvotra.LiveClock.city/search_suggest_query/zzq"),
						new String[] { "suggest_text_1" }, null, null, null));
	}

	private static String zoneOf(String city) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.galvotra.LiveClock.city/search_suggest_query/" + city),
						new String[] { "suggest_text_2" }, null, null, null);
		// The cursor is read without moving it, so the provider's cursor must already stand on its
		// first row.
		String zone = cursor.getString(0);
		cursor.close();
		return zone;
	}

	@Test
	public void everyCityNamesAZoneThatShowsItsTime() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.galvotra.LiveClock.city/search_suggest_query"),
						new String[] { "suggest_text_1", "suggest_text_2" }, null, null, null);
		do {
			// TimeZone.getTimeZone returns GMT for an id it does not know, so GMT here means the
			// listed zone name is not recognised.
			assertNotEquals(cursor.getString(0) + " falls back to GMT", "GMT", TimeZone.getTimeZone(cursor.getString(1)).getID());
		} while (cursor.moveToNext());
		cursor.close();
		assertEquals("America/New_York", zoneOf("jacksonville"));
		assertEquals("America/Denver", zoneOf("roswell"));
		assertEquals("America/Chicago", zoneOf("bismarck"));
	}
}
