package expression;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and works out the expressions that hands and texts follow, over the known variables. The
 * parsing and evaluation are exp4j's: + - * / % ^, brackets, its functions and the constants pi
 * and e.
 */
public final class AstroCalculator {
    /**
     * Keyed by name in insertion order; allowing a second variable under a name already taken
     * replaces the first.
     */
    private final Map<String, AstroVariable> variables = new LinkedHashMap<String, AstroVariable>();

    /** A calculator that knows every variable named so far, the standard ones included. */
    public AstroCalculator() {
        // This is a snapshot. Names created later through AstroVariable.named stay unknown here
        // until allowed.
        for (AstroVariable variable : AstroVariable.all()) {
            allow(variable);
        }
    }

    public void allow(AstroVariable variable) {
        variables.put(variable.name, variable);
    }

    /** Works out the text with the variables' current values. */
    public AstroResult calculate(String text) throws ValueParseException {
        try {
            Expression expression = build(text);
            for (AstroVariable variable : variables.values()) {
                // Values are read one at a time, so a set on another thread during this loop can
                // mix old and new values.
                expression.setVariable(variable.name, variable.get());
            }
            return new AstroResult(expression.evaluate());
        } catch (RuntimeException e) {
            // exp4j's runtime errors, such as an unknown variable or division by zero, all end up
            // here. The details are null when the cause had no message.
            throw new ValueParseException(e.getMessage());
        }
    }

    /** Checks that the text reads as an expression over the known variables. */
    public void validate(String text) throws ValueParseException {
        try {
            // false skips the check that variables have values, because only their names are
            // declared here.
            ValidationResult result = build(text).validate(false);
            if (!result.isValid()) {
                throw new ValueParseException(result.getErrors().get(0));
            }
        } catch (RuntimeException e) {
            throw new ValueParseException(e.getMessage());
        }
    }

    /** Works out the text with a calculator that knows the standard variables. */
    public static AstroResult parse(String text) throws ValueParseException {
        // A new calculator on each call, so every variable named so far is known, at its current
        // value.
        return new AstroCalculator().calculate(text);
    }

    private Expression build(String text) {
        return new ExpressionBuilder(text).variables(variables.keySet()).build();
    }
}
