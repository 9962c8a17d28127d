/*
 * Interface for a source that yields one character on each nextChar call.
 */
package com.galvotra.LiveClock.preferences;

interface CharGenerator {

    public abstract char nextChar();
}
