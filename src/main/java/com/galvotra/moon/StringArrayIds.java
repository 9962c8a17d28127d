/*
 * Holds the string array resource id from which MoonPhase picks phase names.
 */
package com.galvotra.moon;

public final class StringArrayIds {
	public static final int PHASE_NAMES = R.array.phase_names;
}
