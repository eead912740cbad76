/*
 * Stand-in for the Facebook SDK's Graph answer object: the JSON the stand-in graph answered.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    /**
     * Only the inner JSON here; the SDK's GraphObject also has property getters and setters.
     */
    JSONObject getInnerJSONObject();
}
