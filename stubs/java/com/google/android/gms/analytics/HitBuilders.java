// Stand-in for Google Play services analytics (com.google.android.gms.analytics): builds a hit's
// fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields use plain names such as "category" as keys, unlike the real builders, whose keys are
 * protocol parameters such as "&ec".
 */
public class HitBuilders {
    static class HitBuilder {
        final Map<String, String> fields = new LinkedHashMap<String, String>();

        HitBuilder(String type) {
            fields.put("type", type);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }
    }
}
