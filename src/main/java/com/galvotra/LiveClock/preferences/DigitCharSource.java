/*
 * Character source that yields one random digit per call from PasswordGenerator.
 */
package com.galvotra.LiveClock.preferences;

final class DigitCharSource implements CharGenerator {
	@Override
	public final char nextChar() {
		return PasswordGenerator.randomDigit();
	}
}
