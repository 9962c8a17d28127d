// Stand-in for the Google Analytics hit builders (Play services, which no registry serves).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static final class EventBuilder {
        private final Map<String, String> fields = new HashMap<String, String>();

        public EventBuilder set(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }
}
