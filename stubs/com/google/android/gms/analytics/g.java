// Stand-in for the Google Analytics event builder (Play services, which no registry serves).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class g {
    private final Map<String, String> fields = new HashMap<String, String>();

    public g a(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
