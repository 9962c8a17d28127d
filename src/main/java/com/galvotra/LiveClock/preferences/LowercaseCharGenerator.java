/*
 * CharGenerator that returns a random letter from a to z, drawn from PasswordGenerator's shared
 * SecureRandom.
 */
package com.galvotra.LiveClock.preferences;

final class LowercaseCharGenerator implements CharGenerator {

    @Override
    public final char nextChar() {
        return PasswordGenerator.randomLowercase();
    }

}
