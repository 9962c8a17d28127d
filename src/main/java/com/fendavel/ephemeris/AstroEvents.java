package com.fendavel.ephemeris;

/**
 * Rise and set of a body on one day, as fractions of that UT day; a negative value means the
 * event does not happen that day.
 */
public final class AstroEvents {
    /**
     * Stays at -1 when the day has no rise, and likewise for set.
     */
    public double rise = -1;
    public double set = -1;
}
