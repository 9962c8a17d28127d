package com.fendavel.ephemeris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvotra.solar.GeoPosition;
import com.galvotra.solar.SunCalculator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class AstroCalculatorTest {
	/**
	 * GMT has no daylight shift, so every time compares in UT.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("GMT");
	private static final Observer LISBON = new Observer(new Latitude(38.7223), new Longitude(-9.1393));

	private static double midsummer2024() {
		Calendar day = new GregorianCalendar(UTC);
		// clear zeroes the time of day, so the Julian day is taken at 00:00 UT.
		day.clear();
		day.set(2024, Calendar.JUNE, 21);
		return JulianDate.toJulianDay(day);
	}

	// Meeus, Astronomical Algorithms, examples 32.a (Venus), 25.b (Earth) and 47.a (Moon).
	@Test
	public void seriesMatchMeeusWorkedExamples() {
		double[] venus = AstroCalculator.heliocentric(EphemerisTables.termBlocks04, EphemerisTables.termBlocks05,
				EphemerisTables.termBlocks06, 2448976.5);
		assertEquals(26.11428, Math.toDegrees(venus[0]), 1e-5);
		assertEquals(-2.62070, Math.toDegrees(venus[1]), 1e-5);
		assertEquals(0.724603, venus[2], 1e-6);

		double[] earth = AstroCalculator.heliocentric(EphemerisTables.termBlocks07, EphemerisTables.termBlocks08,
				EphemerisTables.termBlocks09, 2448908.5);
		assertEquals(19.90737, Math.toDegrees(earth[0]), 1e-5);
		assertEquals(-0.00018, Math.toDegrees(earth[1]), 1e-5);
		assertEquals(0.997608, earth[2], 1e-6);

		double[] moon = AstroCalculator.moonPosition(2448724.5);
		assertEquals(133.1627, moon[0], 0.01);
		assertEquals(-3.2291, moon[1], 0.01);
		assertEquals(368410, moon[2], 50);
	}

	@Test
	public void sunRiseAndSetAgreeWithSunCalculator() {
		// Index 0 is the sun and 1 the moon here. rise and set are fractions of the day: 0.25 *
		// 1440 = 360 minutes, which is 06:00 UT.
		AstroEvents sun = AstroCalculator.computeRiseSet(0, midsummer2024(), LISBON);
		SunCalculator reference = new SunCalculator(new GeoPosition(38.7223, -9.1393), UTC);
		Calendar day = new GregorianCalendar(UTC);
		// The reference is asked at noon of the same day. The 3-minute tolerance absorbs the
		// difference between the two methods and the seconds that minutes drops.
		day.set(2024, Calendar.JUNE, 21, 12, 0, 0);
		assertEquals(minutes(reference.getSunrise(day)), sun.rise * 1440, 3);
		assertEquals(minutes(reference.getSunset(day)), sun.set * 1440, 3);
	}

	// Reference times from PyEphem 4.1.4 (XEphem's theory): moonset 04:09:41 and moonrise
	// 20:09:37 UT at Lisbon on 2024-06-21.
	@Test
	public void moonRiseAndSetAtLisbon() {
		AstroEvents moon = AstroCalculator.computeRiseSet(1, midsummer2024(), LISBON);
		// Expected minutes after 00:00 UT: 20 * 60 + 9.6 = 1209.6.
		assertEquals(20 * 60 + 9.6, moon.rise * 1440, 3);
		assertEquals(4 * 60 + 9.7, moon.set * 1440, 3);
	}

	@Test
	public void polarDayHasNoSunset() {
		AstroEvents sun = AstroCalculator.computeRiseSet(0, midsummer2024(),
				new Observer(new Latitude(78.22), new Longitude(15.65)));
		// A negative rise and set mean no event that day.
		assertTrue(sun.rise < 0 && sun.set < 0);
	}

	private static double minutes(Calendar calendar) {
		// setTimeZone makes get report the same instant in UT; seconds are dropped.
		calendar.setTimeZone(UTC);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
}
