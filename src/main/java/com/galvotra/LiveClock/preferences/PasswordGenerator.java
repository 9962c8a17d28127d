/*
 * Builds random passwords from a template or from the enabled character classes, drawing every
 * character from one static SecureRandom. The constructor makes a first password from the
 * defaults: 8 characters from lowercase, uppercase and digits. setTemplate only checks and stores
 * a pattern, so a later regenerate call is needed before getPassword returns a password built from
 * it.
 */
package com.galvotra.LiveClock.preferences;

import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;

public final class PasswordGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private String password = "";
    private String template = "";
    private int passwordLength = 8;
    private boolean useLowercase = true;
    private boolean useUppercase = true;
    private boolean useDigits = true;
    private boolean useSymbols = false;

    PasswordGenerator() {
        regenerate();
    }
    
    static char randomLowercase() {
        return (char)('a' + RANDOM.nextInt(26));
    }
    
    static char randomUppercase() {
        return (char)('A' + RANDOM.nextInt(26));
    }
    
    static char randomSymbol() {
        // Gives one of the 15 characters from '!' through '/' inclusive.
        return (char)('!' + RANDOM.nextInt(15));
    }
    
    static char randomDigit() {
        return (char)('0' + RANDOM.nextInt(10));
    }
    
    public final void regenerate() {
        int j;
        int k;
        // Cleared first so that each call builds a new password instead of appending to the old
        // one.
        if (password.length() != 0)
            password = "";

        k = 0;
        // A non-empty template overrides passwordLength with its own length. 'a' gives a lowercase
        // letter, 'A' an uppercase one, 'n'/'N' a digit and 'o'/'O' a symbol, so "aANo" gives four
        // characters of those kinds.
        if (template.length() > 0) {
            passwordLength = template.length();
            while (k < passwordLength) {
                switch (template.charAt(k)) {
                case 'a':
                    password += randomLowercase();
                    break;

                case 'A':
                    password += randomUppercase();
                    break;

                case 'n':
                case 'N':
                    password += randomDigit();
                    break;

                case 'o':
                case 'O':
                    password += randomSymbol();
                    break;

                // setTemplate rejects any other character, so a template set through it never
                // reaches this case.
                default:
                    break;
                }
                k++;
            }
        } else {
            // Each character first picks a class uniformly and then a character within it. With
            // the three default classes, a character is a digit with probability 1/3.
            ArrayList<CharGenerator> generators = new ArrayList<CharGenerator>();
            if (useLowercase)
                generators.add(new LowercaseCharGenerator());
            if (useUppercase)
                generators.add(new UppercaseCharSource());
            if (useSymbols)
                generators.add(new SymbolCharSource());
            if (useDigits)
                generators.add(new DigitCharSource());

            //  Generate a random password
            int size = generators.size();
            for (k = 0; k < passwordLength; k++) {
                // nextInt(size) throws if size is 0. The flags have no setters here, so at least
                // three classes are always present.
                j = RANDOM.nextInt(size);
                char letter = generators.get(j).nextChar();
                password += letter;
            }
        }
    }
    
    public final String getPassword() {
        return password;
    }
    
    /**
     * Checks every character and throws ParseException with the bad index before assigning, so an
     * invalid template leaves the old one in place. An empty string passes and sends regenerate
     * back to class mode.
     */
    public final void setTemplate(String string) throws ParseException {
        int j = 0;
        while (j < string.length())
            switch (string.charAt(j)) {
            case 'a':
            case 'A':
            case 'N':
            case 'O':
            case 'n':
            case 'o':
                j++;
                break;
            
            default:
                throw new ParseException("Password template contains an invalid character", j);
            }
        template = string;
    }
    
}
