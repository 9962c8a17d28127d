package com.fendavel.ephemeris;

/**
 * The series of one power of time: the first count terms of the array are summed.
 */
final class TermBlock {
    /**
     * Must not exceed terms.length. Terms beyond count are ignored.
     */
    final int count;
    final PeriodicTerm[] terms;

    TermBlock(int count, PeriodicTerm[] terms) {
        this.count = count;
        this.terms = terms;
    }
}
