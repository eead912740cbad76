/*
 * Stand-in for Google Analytics v3's field names (measurement protocol parameters).
 */
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
