/*
 * Exposes the application name string resource id as a public constant.
 */
package com.galvotra.clock;

public final class LayoutIds {
    public static final int appNameResId = R.string.app_name;
}
