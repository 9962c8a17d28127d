/*
 * Defines four fixed zenith angles in degrees, each held as a BigDecimal, for sunrise and sunset
 * calculations.
 */
package com.galvotra.solar;

import java.math.BigDecimal;

public final class Zenith {
    public static final Zenith ASTRONOMICAL = new Zenith(108D);
    public static final Zenith NAUTICAL = new Zenith(102D);
    public static final Zenith CIVIL = new Zenith(96D);
    public static final Zenith OFFICIAL = new Zenith(90.8333D);
    private final BigDecimal value;

    private Zenith(double degrees) {
        // valueOf goes through Double.toString, so 90.8333 is stored exactly as 90.8333 rather
        // than as its longer binary expansion.
        this.value = BigDecimal.valueOf(degrees);
    }

    public final BigDecimal getValue() {
        return this.value;
    }
}
