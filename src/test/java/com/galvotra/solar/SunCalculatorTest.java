package com.galvotra.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SunCalculatorTest {
	private static final TimeZone UTC = TimeZone.getTimeZone("GMT");

	private static int minutesOfDay(Calendar calendar) {
		// This switches the passed calendar to UTC before reading its fields.
		calendar.setTimeZone(UTC);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

	@Test
	public void lisbonMidsummerRiseAndSetThroughSolarCalculator() {
		SunCalculator sun = new SunCalculator(new GeoPosition(38.7223, -9.1393), UTC);
		Calendar day = new GregorianCalendar(UTC);
		day.set(2024, Calendar.JUNE, 21, 12, 0, 0);
		// Sunrise is expected at 05:12 UTC, within 2 minutes.
		assertEquals(5 * 60 + 12, minutesOfDay(sun.getSunrise(day)), 2);
		assertEquals(20 * 60 + 5, minutesOfDay(sun.getSunset(day)), 2);
	}

	@Test
	public void polarDayHasNoSunrise() {
		// At 69.65° N, above the Arctic Circle, the sun never sets at the June solstice, so there
		// is no sunrise to give.
		SunCalculator sun = new SunCalculator(new GeoPosition(69.65, 18.96), UTC);
		Calendar day = new GregorianCalendar(UTC);
		day.set(2024, Calendar.JUNE, 21, 12, 0, 0);
		assertNull(sun.getSunrise(day));
	}
}
