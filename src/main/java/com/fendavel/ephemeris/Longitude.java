package com.fendavel.ephemeris;

/** A geographic longitude in degrees, east positive. */
public final class Longitude {
    /**
     * Added to sidereal time by AstroCalculator, so east must be positive.
     */
    final double degrees;

    public Longitude(double degrees) {
        this.degrees = degrees;
    }
}
