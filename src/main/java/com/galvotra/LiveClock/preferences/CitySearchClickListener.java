package com.galvotra.LiveClock.preferences;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Delegates to a static ChooseWeatherCity call; the clicked view is not read.
 */
final class CitySearchClickListener implements OnClickListener {
	CitySearchClickListener(final ChooseWeatherCity chooseWeatherCity) {
		this.chooseWeatherCity = chooseWeatherCity;
	}

	public final void onClick(final View v) {
		// Starts the search; the city and its WOEID are stored when it is found.
		ChooseWeatherCity.notifySearchFinished();
	}

	final ChooseWeatherCity chooseWeatherCity;
}
