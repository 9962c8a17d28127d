package com.fendavel.ephemeris;

import java.util.Calendar;

/**
 * Julian day numbers of calendar instants, in Universal Time.
 */
public final class JulianDate {
    private static final double UNIX_EPOCH_JD = 2440587.5;

    private JulianDate() {
    }

    /** The Julian day (UT) of the calendar's instant; its time zone does not matter. */
    public static double toJulianDay(Calendar calendar) {
        // Milliseconds from the Unix epoch, which is Julian day 2440587.5. For example, 86400000
        // ms gives 2440588.5.
        return calendar.getTimeInMillis() / 86400000.0 + UNIX_EPOCH_JD;
    }

    /** The same as toJulianDay. */
    public static double fromCalendar(Calendar calendar) {
        return toJulianDay(calendar);
    }
}
