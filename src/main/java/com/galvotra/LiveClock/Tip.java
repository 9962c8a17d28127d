package com.galvotra.LiveClock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Tip This class controls the popup for a tip. After 10 seconds the popup
 * disappears.
 */
public class Tip extends Activity implements Runnable {

	/**
	 * Shows one tip and closes by itself after 10 seconds, or sooner on a touch or key press.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate of the superclass is called twice here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips);
		final TextView tv = (TextView) findViewById(R.id.tvTip);
		tv.setText(getIntent().getExtras().getString("Tip"));
		// The handler is not cancelled, so finish() can run after the user has already closed the
		// tip.
		new Handler().postDelayed(this, 10000);
	}

	/**
	 * Close the Tip overlay if it is touched.
	 *
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	/**
	 * Close the Tip overlay if a button is pressed.
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		finish();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Show a random tip if tips are enabled.
	 */
	public static void showRandomTip(final int tipArray, final Context context,
			final SharedPreferences prefs) {
		// Tips are on unless the user has turned them off.
		if (prefs.getBoolean("showTips", true)) {
			final String[] tipArr = context.getResources().getStringArray(tipArray);
			// Math.random() is below 1, so the index stays in 0..length-1; an empty array would
			// throw here.
			final int index = (int) Math.floor(Math.random() * tipArr.length);
			final Intent intent = new Intent().setClass(context, Tip.class);
			intent.putExtra("Tip", tipArr[index]);
			// Needed because the context may not be an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void run() {
		finish();
	}
}
