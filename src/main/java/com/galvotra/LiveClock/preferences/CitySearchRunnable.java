/*
 * Runs the city search on its own thread, keeps the resulting code in the handler's resultCode,
 * then posts message 101.
 */
package com.galvotra.LiveClock.preferences;

import android.os.Message;

final class CitySearchRunnable implements Runnable {

	CitySearchRunnable(final CitySearchHandler handler) {
		this.cityHandler = handler;
	}

	public final void run() {
		try {
			this.cityHandler.resultCode = ChooseWeatherCity.searchCity();
		} finally {
			final Message msg = new Message();
			msg.what = 101;
			this.cityHandler.sendMessage(msg);
		}
	}
	
	final CitySearchHandler cityHandler;
}
