/*
 * Character source that yields one random uppercase letter per call from PasswordGenerator.
 */
package com.galvotra.LiveClock.preferences;

final class UppercaseCharSource implements CharGenerator {
	@Override
	public final char nextChar() {
		return PasswordGenerator.randomUppercase();
	}
}
