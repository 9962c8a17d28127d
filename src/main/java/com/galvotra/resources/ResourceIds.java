/*
 * Holds one integer constant as a public static final field.
 */
package com.galvotra.resources;

public final class ResourceIds {
    public static final int ICON_RES_ID = 0x7f0200d5; // 2130837717
}
