package com.galvotra.LiveClock.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockProviderTest {

	@Test
	public void aRewrittenFileHoldsOnlyItsNewContent() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri file = Uri.parse("content://com.galvotra.LiveClock.clock/background.png");
		// The longer text is written first. Reading back only "short" shows that a rewrite
		// truncates the file instead of leaving the old tail behind.
		for (String content : new String[] { "a longer picture", "short" }) {
			OutputStream out = resolver.openOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = resolver.openInputStream(file);
		assertEquals("short", new String(in.readAllBytes(), "UTF-8"));
		in.close();
	}
}
