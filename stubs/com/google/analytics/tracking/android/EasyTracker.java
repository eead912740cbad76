/*
 * Stand-in for Google Analytics v3's EasyTracker: the app's one tracker (see Tracker), made on
 * first use.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }
}
