package com.galvotra.clock;

/**
 * Drawable ids the renderers use from this package.
 */
final class ClockResources {
    /** Three frames side by side: on battery, charging over USB, charging from the mains. */
    static final int batteryStrip = R.drawable.battery_strip;

    /**
     * This class holds constants only and is never instantiated.
     */
    private ClockResources() {
    }
}
