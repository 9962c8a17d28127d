package com.fendavel.ephemeris;

/**
 * Rising and setting of the Sun and the Moon. The Sun's place comes from the Earth's VSOP87 series
 * in EphemerisTables; the Moon's from the main terms of the lunar theory in Meeus, Astronomical
 * Algorithms, chapter 47, since the tables hold no lunar series.
 */
public final class AstroCalculator {
    /** Terrestrial Time less Universal Time, in days (about 69 s in the 2020s). */
    private static final double DELTA_T = 69.0 / 86400;
    /** Standard altitude of the Sun's centre at rising and setting, refraction included. */
    private static final double SUN_STANDARD_ALTITUDE = -0.8333;
    private static final double J2000 = 2451545.0;

    private AstroCalculator() {
    }

    /**
     * Finds when a body crosses its standard altitude on one UT day.
     *
     * @param body 0 for the Sun, 1 for the Moon
     * @param jd Julian day of 0h UT of the day
     * @param observer where the body is seen from
     * @return rise and set as fractions of the day, negative when the event does not happen
     */
    public static AstroEvents computeRiseSet(int body, double jd, Observer observer) {
        AstroEvents events = new AstroEvents();
        double previous = altitudeAboveStandard(body, jd, observer);
        // Samples hours 0 to 24, so a crossing in any hour of the day falls between two samples.
        // Only the first rise and the first set are kept.
        for (int hour = 1; hour <= 24; hour++) {
            double next = altitudeAboveStandard(body, jd + hour / 24.0, observer);
            // Reaching the standard altitude exactly counts as above it.
            if (previous < 0 && next >= 0 && events.rise < 0) {
                // crossing returns hours from 0h, and dividing by 24 gives the fraction of the
                // day.
                events.rise = crossing(body, jd, observer, hour - 1) / 24.0;
            } else if (previous >= 0 && next < 0 && events.set < 0) {
                events.set = crossing(body, jd, observer, hour - 1) / 24.0;
            }
            previous = next;
        }
        return events;
    }

    /** Bisects the hour that starts at the given hour of the day down to about a second. */
    private static double crossing(int body, double jd, Observer observer, int hour) {
        double low = hour;
        double high = hour + 1;
        // The direction comes from the sign at the hour's start, so the same bisection serves both
        // rise and set.
        boolean rising = altitudeAboveStandard(body, jd + low / 24.0, observer) < 0;
        // Twelve halvings of an hour leave 3600 s / 4096, about 0.9 s.
        for (int i = 0; i < 12; i++) {
            double middle = (low + high) / 2;
            boolean below = altitudeAboveStandard(body, jd + middle / 24.0, observer) < 0;
            // Keeps low on the start's side of the crossing and high on the other side.
            if (below == rising) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return (low + high) / 2;
    }

    /** Altitude of the body's centre less its standard altitude, in degrees, at a UT instant. */
    private static double altitudeAboveStandard(int body, double jd, Observer observer) {
        // Positions are in Terrestrial Time; sidereal time below uses the UT day.
        double jde = jd + DELTA_T;
        double standard;
        double longitude;
        double latitude;
        if (body == 0) {
            double[] earth = heliocentric(EphemerisTables.termBlocks07, EphemerisTables.termBlocks08,
                    EphemerisTables.termBlocks09, jde);
            // Geocentric place of the Sun, with the annual aberration.
            longitude = Math.toDegrees(earth[0]) + 180 - 20.4898 / 3600 / earth[2];
            // Seen from the Earth, the Sun's latitude is the Earth's heliocentric latitude
            // negated.
            latitude = -Math.toDegrees(earth[1]);
            standard = SUN_STANDARD_ALTITUDE;
        } else {
            double[] moon = moonPosition(jde);
            longitude = moon[0];
            latitude = moon[1];
            // Horizontal parallax from the Earth's equatorial radius over the distance, about 0.95
            // degrees at 385000 km.
            double parallax = Math.toDegrees(Math.asin(6378.14 / moon[2]));
            // For example, a parallax of 0.95 degrees gives 0.691 - 0.567, about +0.125 degrees.
            standard = 0.7275 * parallax - 0.5667;
        }
        double t = (jde - J2000) / 36525;
        // Mean obliquity, with t in Julian centuries of TT from J2000.
        double obliquity = Math.toRadians(23.4392911 - 0.0130042 * t - 1.64e-7 * t * t + 5.04e-7 * t * t * t);
        double lambda = Math.toRadians(longitude);
        double beta = Math.toRadians(latitude);
        // atan2 keeps the quadrant. The result may be negative, which does not matter because only
        // the cosine of the hour angle is used.
        double rightAscension = Math.atan2(Math.sin(lambda) * Math.cos(obliquity) - Math.tan(beta) * Math.sin(obliquity),
                Math.cos(lambda));
        double declination = Math.asin(Math.sin(beta) * Math.cos(obliquity)
                + Math.cos(beta) * Math.sin(obliquity) * Math.sin(lambda));

        // Unlike t above, this uses the UT day, since sidereal time follows the Earth's rotation.
        double tu = (jd - J2000) / 36525;
        // Greenwich mean sidereal time in degrees. It is never reduced to 0..360 because only its
        // cosine is used.
        double siderealTime = 280.46061837 + 360.98564736629 * (jd - J2000) + 0.000387933 * tu * tu - tu * tu * tu / 38710000;
        // East longitudes are positive, so they add to Greenwich sidereal time.
        double hourAngle = Math.toRadians(siderealTime + observer.longitude.degrees) - rightAscension;
        double phi = Math.toRadians(observer.latitude.degrees);
        double altitude = Math.asin(Math.sin(phi) * Math.sin(declination)
                + Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle));
        return Math.toDegrees(altitude) - standard;
    }

    /**
     * Evaluates a planet's VSOP87 series for heliocentric longitude, latitude and radius vector of
     * the date.
     *
     * @return longitude in radians (0 to 2 pi), latitude in radians, radius in AU
     */
    static double[] heliocentric(TermBlock[] longitude, TermBlock[] latitude, TermBlock[] radius, double jde) {
        // VSOP87 time is in Julian millennia from J2000.
        double tau = (jde - J2000) / 365250;
        // Java's % keeps the sign of a negative sum, hence the correction below.
        double l = series(longitude, tau) % (2 * Math.PI);
        if (l < 0) {
            l += 2 * Math.PI;
        }
        return new double[] { l, series(latitude, tau), series(radius, tau) };
    }

    /** Sum over k of tau^k times the k-th block's sum of A cos(B + C tau), scaled by 1e-8. */
    private static double series(TermBlock[] blocks, double tau) {
        double sum = 0;
        double power = 1;
        // Block k is multiplied by tau^k, so the blocks must be ordered by power, starting from 0.
        for (TermBlock block : blocks) {
            double x = 0;
            // Terms past count are never read.
            for (int i = 0; i < block.count; i++) {
                PeriodicTerm term = block.terms[i];
                x += term.amplitude * Math.cos(term.phase + term.frequency * tau);
            }
            sum += x * power;
            power *= tau;
        }
        return sum / 1e8;
    }

    /**
     * Multiples of D, M, M' and F with the sine coefficient of longitude and the cosine
     * coefficient of distance (Meeus table 47.A, main terms; units 1e-6 degree and 1e-3 km).
     */
    private static final int[][] LONGITUDE_DISTANCE = {
        { 0, 0, 1, 0, 6288774, -20905355 }, { 2, 0, -1, 0, 1274027, -3699111 },
        { 2, 0, 0, 0, 658314, -2955968 }, { 0, 0, 2, 0, 213618, -569925 },
        { 0, 1, 0, 0, -185116, 48888 }, { 0, 0, 0, 2, -114332, -3149 },
        { 2, 0, -2, 0, 58793, 246158 }, { 2, -1, -1, 0, 57066, -152138 },
        { 2, 0, 1, 0, 53322, -170733 }, { 2, -1, 0, 0, 45758, -204586 },
        { 0, 1, -1, 0, -40923, -129620 }, { 1, 0, 0, 0, -34720, 108743 },
        { 0, 1, 1, 0, -30383, 104755 }, { 2, 0, 0, -2, 15327, 10321 },
        { 0, 0, 1, 2, -12528, 0 }, { 0, 0, 1, -2, 10980, 79661 },
        { 4, 0, -1, 0, 10675, -34782 }, { 0, 0, 3, 0, 10034, -23210 },
        { 4, 0, -2, 0, 8548, -21636 }, { 2, 1, -1, 0, -7888, 24208 },
        { 2, 1, 0, 0, -6766, 30824 }, { 1, 0, -1, 0, -5163, -8379 },
        { 1, 1, 0, 0, 4987, -16675 }, { 2, -1, 1, 0, 4036, -12831 },
        { 2, 0, 2, 0, 3994, -10445 }, { 4, 0, 0, 0, 3861, -11650 },
        { 2, 0, -3, 0, 3665, 14403 }, { 0, 1, -2, 0, -2689, -7003 },
        { 2, 0, -1, 2, -2602, 0 }, { 2, -1, -2, 0, 2390, 10056 },
        { 1, 0, 1, 0, -2348, 6322 }, { 2, -2, 0, 0, 2236, -9884 },
        { 0, 1, 2, 0, -2120, 5751 }, { 0, 2, 0, 0, -2069, 0 },
        { 2, -2, -1, 0, 2048, -4950 }, { 2, 0, 1, -2, -1773, 4130 },
        { 2, 0, 0, 2, -1595, 0 }, { 4, -1, -1, 0, 1215, -3958 },
        { 0, 0, 2, 2, -1110, 0 }, { 3, 0, -1, 0, -892, 3258 },
        { 2, 1, 1, 0, -810, 2616 }, { 4, -1, -2, 0, 759, -1897 },
        { 0, 2, -1, 0, -713, -2117 }, { 2, 2, -1, 0, -700, 2354 },
    };

    /** Multiples of D, M, M' and F with the sine coefficient of latitude (table 47.B, main terms). */
    private static final int[][] LATITUDE = {
        { 0, 0, 0, 1, 5128122 }, { 0, 0, 1, 1, 280602 }, { 0, 0, 1, -1, 277693 },
        { 2, 0, 0, -1, 173237 }, { 2, 0, -1, 1, 55413 }, { 2, 0, -1, -1, 46271 },
        { 2, 0, 0, 1, 32573 }, { 0, 0, 2, 1, 17198 }, { 2, 0, 1, -1, 9266 },
        { 0, 0, 2, -1, 8822 }, { 2, -1, 0, -1, 8216 }, { 2, 0, -2, -1, 4324 },
        { 2, 0, 1, 1, 4200 }, { 2, 1, 0, -1, -3359 }, { 2, -1, -1, 1, 2463 },
        { 2, -1, 0, 1, 2211 }, { 2, -1, -1, -1, 2065 }, { 0, 1, -1, -1, -1870 },
        { 4, 0, -1, -1, 1828 }, { 0, 1, 0, 1, -1794 }, { 0, 0, 0, 3, -1749 },
        { 0, 1, -1, 1, -1565 }, { 1, 0, 0, 1, -1491 }, { 0, 1, 1, 1, -1475 },
        { 0, 1, 1, -1, -1410 }, { 0, 1, 0, -1, -1344 }, { 1, 0, 0, -1, -1335 },
    };

    /**
     * Geocentric ecliptic place of the Moon, referred to the mean equinox of the date.
     *
     * @return longitude and latitude in degrees, distance in km
     */
    static double[] moonPosition(double jde) {
        // Julian centuries of TT from J2000.
        double t = (jde - J2000) / 36525;
        double meanLongitude = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t + t * t * t / 538841 - t * t * t * t / 65194000;
        double elongation = 297.8501921 + 445267.1114034 * t - 0.0018819 * t * t + t * t * t / 545868 - t * t * t * t / 113065000;
        double sunAnomaly = 357.5291092 + 35999.0502909 * t - 0.0001536 * t * t + t * t * t / 24490000;
        double moonAnomaly = 134.9633964 + 477198.8675055 * t + 0.0087414 * t * t + t * t * t / 69699 - t * t * t * t / 14712000;
        double argument = 93.2720950 + 483202.0175233 * t - 0.0036539 * t * t - t * t * t / 3526000 + t * t * t * t / 863310000;
        // Arguments of the additive terms summed after the tables.
        double a1 = Math.toRadians(119.75 + 131.849 * t);
        double a2 = Math.toRadians(53.09 + 479264.290 * t);
        double a3 = Math.toRadians(313.45 + 481266.484 * t);
        // The eccentricity of the Earth's orbit scales the terms in M.
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        double[] fundamental = { Math.toRadians(elongation), Math.toRadians(sunAnomaly),
                Math.toRadians(moonAnomaly), Math.toRadians(argument) };

        double sumLongitude = 0;
        double sumDistance = 0;
        for (int[] term : LONGITUDE_DISTANCE) {
            double angle = angleOf(term, fundamental);
            double factor = Math.pow(e, Math.abs(term[1]));
            sumLongitude += term[4] * factor * Math.sin(angle);
            sumDistance += term[5] * factor * Math.cos(angle);
        }
        double sumLatitude = 0;
        for (int[] term : LATITUDE) {
            sumLatitude += term[4] * Math.pow(e, Math.abs(term[1])) * Math.sin(angleOf(term, fundamental));
        }
        double l = Math.toRadians(meanLongitude);
        double f = fundamental[3];
        // These are in the same 1e-6 degree units as the table columns.
        sumLongitude += 3958 * Math.sin(a1) + 1962 * Math.sin(l - f) + 318 * Math.sin(a2);
        sumLatitude += -2235 * Math.sin(l) + 382 * Math.sin(a3) + 175 * Math.sin(a1 - f) + 175 * Math.sin(a1 + f)
                + 127 * Math.sin(l - fundamental[2]) - 115 * Math.sin(l + fundamental[2]);

        // The sum can be negative or exceed 360, and % keeps a negative sign.
        double lambda = (meanLongitude + sumLongitude / 1e6) % 360;
        // The distance column is in 1e-3 km, added to the 385000.56 km mean distance.
        return new double[] { lambda < 0 ? lambda + 360 : lambda, sumLatitude / 1e6, 385000.56 + sumDistance / 1000 };
    }

    /**
     * Columns are D, M, M' and F, in the same order as fundamental, whose values are in radians.
     */
    private static double angleOf(int[] term, double[] fundamental) {
        return term[0] * fundamental[0] + term[1] * fundamental[1] + term[2] * fundamental[2] + term[3] * fundamental[3];
    }
}
