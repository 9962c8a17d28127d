/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.galvotra.clock;

public final class ClockStub {
}
