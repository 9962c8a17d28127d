package com.galvotra.LiveClock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galvotra.rating.RatingService;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rating and comments of one gallery face, given by the extra "nid", fetched from the gallery
 * backend off the UI thread.
 */
public class ClockRating extends Activity implements Runnable {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_rating);
		new Thread(this).start();
	}

	@Override
	public void run() {
		String title;
		float stars = 0;
		final StringBuilder comments = new StringBuilder();
		try {
			final RatingService service = new RatingService(getBaseContext(), "1010timeSettings",
					getString(R.string.SERVER), getString(R.string.API_KEY), getString(R.string.DOMAIN),
					getString(R.string.ALGORITHM), Long.parseLong(getString(R.string.SESSION_LIFETIME)));
			final JSONObject node = new JSONObject(service.callMethod("node.get",
					new BasicNameValuePair[] { new BasicNameValuePair("nid", getIntent().getStringExtra("nid")) }))
					.getJSONObject("#data");
			title = node.getString("title");
			stars = Float.parseFloat(node.optString("value", "0")) / 100 * 5;
			final JSONArray list = node.optJSONArray("comments");
			for (int i = 0; list != null && i < list.length(); i++) {
				comments.append(list.getJSONObject(i).getString("name")).append(": ")
						.append(list.getJSONObject(i).getString("comment")).append("\n\n");
			}
		} catch (Exception e) {
			title = getString(R.string.error_connection);
		}
		final String shownTitle = title;
		final float shownStars = stars;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.tvRatingTitle)).setText(shownTitle);
				((RatingBar) findViewById(R.id.rbRating)).setRating(shownStars);
				((TextView) findViewById(R.id.tvComments)).setText(comments.toString());
			}
		});
	}
}
