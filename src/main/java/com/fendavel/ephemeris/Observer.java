package com.fendavel.ephemeris;

/** A place on the Earth from which rising and setting are seen. */
public final class Observer {
    /**
     * AstroCalculator dereferences both without a check, so neither may be null.
     */
    final Latitude latitude;
    final Longitude longitude;

    public Observer(Latitude latitude, Longitude longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
