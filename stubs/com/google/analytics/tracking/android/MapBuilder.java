/*
 * Stand-in for Google Analytics v3's hit builder: builds a hit's parameters under the measurement
 * protocol's names (&t hit type; &ec, &ea, &el, &ev an event's category, action, label, value);
 * a null value is left out.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> params = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label)
                .put("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().put("&t", "appview");
    }

    /**
     * Private here, so callers cannot add fields; the library's MapBuilder offers a public
     * set(key, value).
     */
    private MapBuilder put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
