package com.galvotra.LiveClock;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A message in a dialog: the extra "msg" as HTML, aligned by the optional int extra "gravity"
 * (centred when absent). A tap closes it.
 */
public class CustomMessage extends Activity implements View.OnClickListener {

	/**
	 * The whole text is the tap target, so a tap anywhere on it closes the dialog.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_message);
		final TextView message = (TextView) findViewById(R.id.tvMessage);
		message.setText(Html.fromHtml(getIntent().getStringExtra("msg")));
		// Any Gravity flags may be passed. Without the extra, the text is centred both ways.
		message.setGravity(getIntent().getIntExtra("gravity", Gravity.CENTER));
		message.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		finish();
	}
}
