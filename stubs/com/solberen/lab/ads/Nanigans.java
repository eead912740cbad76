/*
 * Stand-in for the Nanigans ad tracker: nothing is sent; it keeps the app it was set up for and
 * the events it is asked to track.
 */
package com.solberen.lab.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Nanigans {
    private static final Nanigans instance = new Nanigans();

    public String fbAppId;
    /** Tracked events as "naid|type|name|value". */
    public final List<String> events = new ArrayList<String>();

    public static Nanigans Instance() {
        return instance;
    }

    public void Initialize(String fbAppId, Activity activity) {
        this.fbAppId = fbAppId;
    }

    public void trackNanigansEvent(String naid, String type, String name, String value) {
        events.add(naid + "|" + type + "|" + name + "|" + value);
    }
}
