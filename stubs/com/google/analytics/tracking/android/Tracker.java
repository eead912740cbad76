/*
 * Stand-in for the Google Analytics v3 tracker: nothing is sent. It keeps the fields set on it and
 * records every hit it is told to send, as the hit's parameters over the tracker's fields.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
