package expression;

/** An expression that cannot be read or worked out; the details say why. */
public final class ValueParseException extends Exception {
    public ValueParseException(String details) {
        super(details);
    }

    /**
     * The same text as getMessage, so null when built with null.
     */
    public String getDetails() {
        return getMessage();
    }
}
