/*
 * Exposes the application icon drawable resource id as a public constant.
 */
package com.galvotra.clock;

public final class DrawableIds {
    public static final int iconResId = R.drawable.icon;
}
