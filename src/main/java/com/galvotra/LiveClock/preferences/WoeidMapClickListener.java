/*
 * Opens a map page for the current city. The value from CityLookup.getWoeid() is appended to a
 * fixed map address and handed to whichever app views that address.
 */
package com.galvotra.LiveClock.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.galvotra.weather.data.CityLookup;

final class WoeidMapClickListener implements OnClickListener {
	WoeidMapClickListener(final ChooseWeatherCity chooseWeatherCity) {
		this.chooseWeatherCity = chooseWeatherCity;
	}

	public final void onClick(final View v) {
		final String url = "http://woeid.maps.example/map/"+CityLookup.getWoeid();
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		this.chooseWeatherCity.startActivity(myIntent);				
	}

	final ChooseWeatherCity chooseWeatherCity;
}
