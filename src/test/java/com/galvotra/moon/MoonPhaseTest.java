package com.galvotra.moon;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoonPhaseTest {
	private static final double KNOWN_NEW_MOON_JD = 2451550.26; // 2000-01-06 18:14 UT
	private static final double SYNODIC_MONTH = 29.530588853;

	/** The phase at a fixed Julian date, rather than now. */
	private static MoonPhase phaseAt(double jd) throws Exception {
		JulianDate date = new JulianDate();
		Field field = JulianDate.class.getDeclaredField("julianDate");
		field.setAccessible(true);
		// Setting the private field fixes the date, so the phase does not follow the current time.
		field.setDouble(date, jd);
		Constructor<MoonPhase> at = MoonPhase.class.getDeclaredConstructor(JulianDate.class);
		at.setAccessible(true);
		return at.newInstance(date);
	}

	@Test
	public void phaseAgreesWithMeanLunation() throws Exception {
		String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.phase_names);
		// Five days after a new moon of 2026 a crescent waxes; nineteen and a half days after, a
		// gibbous moon wanes.
		double newMoon = KNOWN_NEW_MOON_JD + 327 * SYNODIC_MONTH;
		double[] ages = { 5, 19.5 };
		String[] expected = { names[1], names[5] };
		for (int i = 0; i < ages.length; i++) {
			MoonPhase phase = phaseAt(newMoon + ages[i]);
			// The lit share is 50(1 − cos(2π·age/29.53)). At 5 days that is about 25.7%; at 19.5
			// days, about 76.6%.
			double lit = 50 * (1 - Math.cos(2 * Math.PI * ages[i] / SYNODIC_MONTH));
			// The moon wanes past half a lunation, about 14.77 days.
			boolean waning = ages[i] > SYNODIC_MONTH / 2;
			// The mean lunation strays from the true one by up to about half a day.
			assertEquals(lit, phase.getRoundedPercent(), 12);
			// The illuminated percent runs 0 to 100 over the cycle: about 12.9 at 5 days and about
			// 61.7 at 19.5 days.
			assertEquals(waning ? 100 - lit / 2 : lit / 2, phase.getIlluminatedPercent(), 6);
			assertEquals(waning, phase.isWaning());
			assertEquals(expected[i], phase.getPhaseName(RuntimeEnvironment.getApplication()));
		}
	}
}
