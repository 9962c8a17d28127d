package com.galvotra.LiveClock;

import android.app.Activity;
import android.os.Bundle;

/**
 * About the app, with links to its pages and a button that shares its store link.
 */
public class About extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or the buttons are not found.
		setContentView(R.layout.about);
		findViewById(R.id.bAboutFacebook).setOnClickListener(new FacebookLinkListener(this));
		findViewById(R.id.bAboutTwitter).setOnClickListener(new TwitterLinkClickListener(this));
		findViewById(R.id.bAboutShare).setOnClickListener(new ShareMarketLinkListener(this));
	}
}
