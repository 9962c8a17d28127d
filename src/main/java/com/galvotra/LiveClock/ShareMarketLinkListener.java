/*
 * Shares one of two market link strings as plain text through a chooser, picking the link by
 * whether AdGate reports the gold version. The About activity is closed right after the chooser
 * starts.
 */
package com.galvotra.LiveClock;

import android.content.Intent;
import android.view.View;

final class ShareMarketLinkListener implements android.view.View.OnClickListener
{
	final About activity;

	ShareMarketLinkListener(About about1)
	{
		activity = about1;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent("android.intent.action.SEND");
		if(AdGate.isGoldVersion(activity.getBaseContext()))
			intent.putExtra("android.intent.extra.TEXT", activity.getResources().getString(R.string.dwatchmakergold_market_link));
		else
			intent.putExtra("android.intent.extra.TEXT", activity.getResources().getString(R.string.dwatchmakerfree_market_link));
		intent.setType("text/plain");
		activity.startActivity(Intent.createChooser(intent, "Send market link..."));
		activity.finish();
	}
}
