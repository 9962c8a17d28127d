/*
 * Character source that yields one random symbol per call from PasswordGenerator.
 */
package com.galvotra.LiveClock.preferences;

final class SymbolCharSource implements CharGenerator {
	@Override
	public final char nextChar() {
		return PasswordGenerator.randomSymbol();
	}
}
