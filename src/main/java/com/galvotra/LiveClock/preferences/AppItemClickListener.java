/*
 * Ends app selection. The tapped icon's "package|class" tag becomes the action of the result
 * intent, which is returned with RESULT_OK before the selector activity closes. The listener
 * reaches the selector through the chain of runnables that created it.
 */
package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class AppItemClickListener implements OnItemClickListener {
	AppItemClickListener(final AppGridRunnable gridRunnable) {
		this.gridRunnable = gridRunnable;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		final String component = (String) view.getTag();
		this.gridRunnable.appSelectorRunnable.appSelector.setResult(Activity.RESULT_OK, new Intent().setAction(component));
		this.gridRunnable.appSelectorRunnable.appSelector.finish();
	}

	final AppGridRunnable gridRunnable;
}
