package com.galvotra.moon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoonPhaseTest {
	private static final double KNOWN_NEW_MOON_JD = 2451550.26; // 2000-01-06 18:14 UT
	private static final double SYNODIC_MONTH = 29.530588853;

	@Test
	public void phaseAgreesWithMeanLunation() {
		double jd = System.currentTimeMillis() / 86400000.0 + 2440587.5;
		MoonPhase phase = new MoonPhase();
		double age = ((jd - KNOWN_NEW_MOON_JD) % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH;
		double lit = 50 * (1 - Math.cos(2 * Math.PI * age / SYNODIC_MONTH));
		boolean waning = age > SYNODIC_MONTH / 2;

		// The mean lunation strays from the true one by up to about half a day.
		assertEquals(lit, phase.getRoundedPercent(), 12);
		double cycle = waning ? 100 - lit / 2 : lit / 2;
		double cycleError = Math.abs(cycle - phase.getIlluminatedPercent());
		assertEquals(0, Math.min(cycleError, 100 - cycleError), 6);
		if (Math.abs(age - SYNODIC_MONTH / 2) > 1 && age > 1 && age < SYNODIC_MONTH - 1) {
			assertEquals(waning, phase.isWaning());
		}
		String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.phase_names);
		String expected = null;
		if (lit > 14 && lit < 37) {
			expected = waning ? names[7] : names[1];
		} else if (lit > 63 && lit < 86) {
			expected = waning ? names[5] : names[3];
		}
		if (expected != null) {
			assertEquals(expected, phase.getPhaseName(RuntimeEnvironment.getApplication()));
		}
	}
}
