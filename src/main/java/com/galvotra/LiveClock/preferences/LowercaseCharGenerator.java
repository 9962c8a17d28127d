package com.galvotra.LiveClock.preferences;

final class LowercaseCharGenerator implements CharGenerator {

    private LowercaseCharGenerator() {
    }

    /**
     * The byte argument is ignored; it only exposes the private constructor to the package.
     */
    LowercaseCharGenerator(byte b) {
        this();
    }

    @Override
    public final char nextChar() {
        return PasswordGenerator.randomLowercase();
    }

}
