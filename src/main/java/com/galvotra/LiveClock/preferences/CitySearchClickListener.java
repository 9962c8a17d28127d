package com.galvotra.LiveClock.preferences;

import android.view.View;
import android.view.View.OnClickListener;

final class CitySearchClickListener implements OnClickListener {
	CitySearchClickListener(final ChooseWeatherCity chooseWeatherCity) {
		this.chooseWeatherCity = chooseWeatherCity;
	}

	public final void onClick(final View v) {
		ChooseWeatherCity.weatherDb.setLocation(ChooseWeatherCity.cityInput.getText().toString());
		ChooseWeatherCity.refreshLabels();
	}

	final ChooseWeatherCity chooseWeatherCity;
}
