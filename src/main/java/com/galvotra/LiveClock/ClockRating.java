package com.galvotra.LiveClock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotra.rating.RatingService;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rating and comments of one gallery face, given by the extra "nid", fetched from the gallery
 * backend off the UI thread. The logged-in user sets stars, may add a comment and sends them; the
 * face is then shown as the backend has it, or the backend's refusal is shown.
 */
public class ClockRating extends Activity implements Runnable, View.OnClickListener {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_rating);
		findViewById(R.id.bSendRating).setOnClickListener(this);
		// The network call runs off the UI thread.
		new Thread(this).start();
	}

	private RatingService service() {
		// A new service is built for each call.
		return new RatingService(getBaseContext(), "1010timeSettings",
				getString(R.string.SERVER), getString(R.string.API_KEY), getString(R.string.DOMAIN),
				getString(R.string.ALGORITHM), Long.parseLong(getString(R.string.SESSION_LIFETIME)));
	}

	@Override
	public void run() {
		String title;
		float stars = 0;
		final StringBuilder comments = new StringBuilder();
		try {
			final JSONObject node = new JSONObject(service().callMethod("node.get",
					new BasicNameValuePair[] { new BasicNameValuePair("nid", getIntent().getStringExtra("nid")) }))
					.getJSONObject("#data");
			title = node.getString("title");
			// The backend's 0 to 100 value scales to five stars; for example, 80 gives 4.
			stars = Float.parseFloat(node.optString("value", "0")) / 100 * 5;
			final JSONArray list = node.optJSONArray("comments");
			// A missing comments list leaves the text empty.
			for (int i = 0; list != null && i < list.length(); i++) {
				comments.append(list.getJSONObject(i).getString("name")).append(": ")
						.append(list.getJSONObject(i).getString("comment")).append("\n\n");
			}
		} catch (Exception e) {
			// Any network or JSON failure shows the error title, with 0 stars and whatever
			// comments were read before it.
			title = getString(R.string.error_connection);
		}
		final String shownTitle = title;
		final float shownStars = stars;
		// Views are changed only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.tvRatingTitle)).setText(shownTitle);
				((RatingBar) findViewById(R.id.rbRating)).setRating(shownStars);
				((TextView) findViewById(R.id.tvComments)).setText(comments.toString());
			}
		});
	}

	/** The send button: the stars set on the bar and the comment go to the backend. */
	@Override
	public void onClick(final View view) {
		// Read on the UI thread before the worker starts, and rounded to whole stars.
		final int stars = Math.round(((RatingBar) findViewById(R.id.rbRating)).getRating());
		final String comment = ((EditText) findViewById(R.id.etComment)).getText().toString().trim();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String refusal;
				try {
					final JSONObject answer = new JSONObject(service().rate(getIntent().getStringExtra("nid"), stars,
							comment)).getJSONObject("#data");
					// No "#message" means the rating was accepted.
					refusal = answer.optString("#message", null);
				} catch (Exception e) {
					refusal = getString(R.string.error_connection);
				}
				if (refusal == null) {
					// Reloads on this worker thread; run posts its own UI update.
					ClockRating.this.run();
					return;
				}
				final String shownRefusal = refusal;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ClockRating.this, shownRefusal, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}
