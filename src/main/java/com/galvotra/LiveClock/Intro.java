package com.galvotra.LiveClock;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher's splash: it opens the clocks database off the main thread, then IntroHandler
 * starts the desk clock.
 */
public class Intro extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		// This returns at once, and the intro layout stays up until IntroHandler moves on to the
		// desk clock.
		new DatabaseInitThread(this, new IntroHandler(this)).start();
	}
}
