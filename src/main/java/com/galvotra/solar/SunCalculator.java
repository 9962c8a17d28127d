/*
 * Builds one SolarCalculator from a position and a time zone, then asks it for sunrise or sunset
 * on a given date.
 */
package com.galvotra.solar;

import java.util.Calendar;
import java.util.TimeZone;

public final class SunCalculator {
	private SolarCalculator calculator;

	public SunCalculator(GeoPosition geoPosition, TimeZone timeZone) {
		this.calculator = new SolarCalculator(geoPosition, timeZone);
	}

	public final Calendar getSunrise(Calendar calendar) {
		// Both methods always pass the OFFICIAL zenith, so callers cannot pick the civil, nautical
		// or astronomical angles.
		return this.calculator.getSunrise(Zenith.OFFICIAL, calendar);
	}

	public final Calendar getSunset(Calendar calendar) {
		return this.calculator.getSunset(Zenith.OFFICIAL, calendar);
	}
}
