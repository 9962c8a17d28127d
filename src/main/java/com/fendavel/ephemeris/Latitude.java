package com.fendavel.ephemeris;

/** A geographic latitude in degrees, north positive. */
public final class Latitude {
    /**
     * Read directly, in degrees, by AstroCalculator in this package.
     */
    final double degrees;

    public Latitude(double degrees) {
        this.degrees = degrees;
    }
}
