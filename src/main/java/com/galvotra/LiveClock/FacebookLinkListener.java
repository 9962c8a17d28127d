/*
 * Opens the link held in a string resource with a VIEW intent, then finishes the About activity so
 * it does not remain behind the opened page.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class FacebookLinkListener implements View.OnClickListener {
	final About about;

	FacebookLinkListener(final About about) {
		this.about = about;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent("android.intent.action.VIEW", Uri
				.parse(this.about.getResources().getString(R.string.facebook_link)));
		this.about.startActivity(intent);
		this.about.finish();
	}
}
