/*
 * Builds the app grid on the UI thread once the launcher apps are loaded. It closes and clears any
 * progress dialog, swaps in the grid layout, and binds both the adapter and the click listener to
 * the same selector.
 */
package com.galvotra.LiveClock.preferences;

import android.widget.GridView;

import com.galvotra.LiveClock.R;

final class AppGridRunnable implements Runnable {
	AppGridRunnable(final AppSelectorRunnable appSelectorRunnable) {
		this.appSelectorRunnable = appSelectorRunnable;
	}

	public final void run() {
		if (this.appSelectorRunnable.appSelector.progressDialog != null) {
			this.appSelectorRunnable.appSelector.progressDialog.dismiss();
			AppSelector.clearProgressDialog(this.appSelectorRunnable.appSelector);
		}
		// The layout must be set before findViewById, or the grid lookup finds nothing.
		this.appSelectorRunnable.appSelector.setContentView(R.layout.apps_list);
		this.appSelectorRunnable.appSelector.gridView = (GridView) this.appSelectorRunnable.appSelector.findViewById(R.id.myGrid);
		this.appSelectorRunnable.appSelector.gridView.setAdapter(new AppAdapter(this.appSelectorRunnable.appSelector));
		this.appSelectorRunnable.appSelector.gridView.setOnItemClickListener(new AppItemClickListener(this));	
	}

	final AppSelectorRunnable appSelectorRunnable;
}
