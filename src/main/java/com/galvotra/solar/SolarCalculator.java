package com.galvotra.solar;

import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset at a position, handed on to the SunriseSunsetCalculator library. A day
 * without the event (polar day or night) gives null.
 */
final class SolarCalculator {
	/**
	 * One library calculator per position and time zone; the library reports its times in that
	 * zone.
	 */
	private final SolarEventCalculator calculator;

	SolarCalculator(GeoPosition position, TimeZone timeZone) {
		calculator = new SolarEventCalculator(new Location(position.getLatitude().doubleValue(),
				position.getLongitude().doubleValue()), timeZone);
	}

	Calendar getSunrise(Zenith zenith, Calendar date) {
		return calculator.computeSunriseCalendar(toLibrary(zenith), date);
	}

	Calendar getSunset(Zenith zenith, Calendar date) {
		return calculator.computeSunsetCalendar(toLibrary(zenith), date);
	}

	/**
	 * The library's Zenith is rebuilt from the same number, so both Zenith types must use the same
	 * unit.
	 */
	private static com.luckycatlabs.sunrisesunset.Zenith toLibrary(Zenith zenith) {
		return new com.luckycatlabs.sunrisesunset.Zenith(zenith.getValue().doubleValue());
	}
}
