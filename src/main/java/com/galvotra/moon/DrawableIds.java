/*
 * Holds the drawable resource id that MoonPhase decodes as its icon.
 */
package com.galvotra.moon;

public final class DrawableIds {
	public static final int MOON_ICON = R.drawable.moonicon;
}
