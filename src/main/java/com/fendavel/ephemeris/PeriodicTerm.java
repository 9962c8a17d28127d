package com.fendavel.ephemeris;

/**
 * One periodic term A cos(B + C t) of a VSOP87 series: A in 1e-8 radian (or 1e-8 AU for the
 * radius vector), B in radians and C in radians per Julian millennium.
 */
final class PeriodicTerm {
    /**
     * In 1e-8 units. series divides the whole sum by 1e8 once.
     */
    final long amplitude;
    final double phase;
    final double frequency;

    PeriodicTerm(long amplitude, double phase, double frequency) {
        this.amplitude = amplitude;
        this.phase = phase;
        this.frequency = frequency;
    }
}
