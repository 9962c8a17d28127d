package com.galvotra.LiveClock.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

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
		assertEquals(1, cursor.getCount());
		assertEquals("Lisbon, Portugal", cursor.getString(0));
		assertEquals("Lisbon, Portugal#Europe/Lisbon", cursor.getString(1));
		cursor.close();

		assertNull("no city starts so", RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.galvotra.LiveClock.city/search_suggest_query/zzq"),
						new String[] { "suggest_text_1" }, null, null, null));
	}
}
