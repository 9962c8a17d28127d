package expression;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named value that an expression may use, such as the time, the battery level or the sunrise.
 * There is one shared instance per name; the clock elements set the values before they evaluate.
 */
public final class AstroVariable {
    /**
     * Guarded by its own monitor. Insertion order puts the standard names first in all().
     */
    private static final Map<String, AstroVariable> VARIABLES = new LinkedHashMap<String, AstroVariable>();

    static {
        for (String name : new String[] { "sec", "jd", "month", "wifi", "bat", "srise", "sset", "mrise", "mset",
                "temp", "hum", "moon", "gsm", "mem", "cpu", "lat", "long", "alt" }) {
            named(name);
        }
    }

    final String name;
    /**
     * volatile, so a value set on one thread is seen by the evaluating thread; it is 0 until set.
     */
    private volatile double value;

    private AstroVariable(String name) {
        this.name = name;
    }

    /** The variable of this name, made on first use. */
    public static AstroVariable named(String name) {
        // Two threads asking for the same new name get the same instance.
        synchronized (VARIABLES) {
            AstroVariable variable = VARIABLES.get(name);
            if (variable == null) {
                variable = new AstroVariable(name);
                VARIABLES.put(name, variable);
            }
            return variable;
        }
    }

    static List<AstroVariable> all() {
        synchronized (VARIABLES) {
            // A copy, so callers iterate without holding the lock.
            return new ArrayList<AstroVariable>(VARIABLES.values());
        }
    }

    public void set(double value) {
        this.value = value;
    }

    double get() {
        return value;
    }
}
