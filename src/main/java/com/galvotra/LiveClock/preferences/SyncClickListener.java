/*
 * Syncs app storage on tap. AppStorage is initialized with the application context before sync is
 * called, and once sync returns, a CustomMessage screen shows the strSyncData text.
 */
package com.galvotra.LiveClock.preferences;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import storage.AppStorage;

import com.galvotra.LiveClock.CustomMessage;
import com.galvotra.LiveClock.R;

final class SyncClickListener implements OnClickListener {
	SyncClickListener(final ChooseWeatherCity chooseWeatherCity) {
		this.chooseWeatherCity = chooseWeatherCity;
	}

	public final void onClick(final View v) {
		AppStorage.init(this.chooseWeatherCity.getApplicationContext());
		AppStorage.sync();
		Intent myIntent = new Intent(this.chooseWeatherCity.getApplicationContext(), CustomMessage.class);
		myIntent.putExtra("msg", this.chooseWeatherCity.getString(R.string.strSyncData));
		this.chooseWeatherCity.startActivity(myIntent);			
	}

	final ChooseWeatherCity chooseWeatherCity;
}
