package expression;

/** The value of an evaluated expression. */
public final class AstroResult {
    private final double value;

    /**
     * Not checked: sqrt(-1) gives NaN, which passes through.
     */
    AstroResult(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
