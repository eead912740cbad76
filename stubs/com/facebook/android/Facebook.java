/*
 * Stand-in for the old Facebook SDK entry point: publishing an install is recorded per app id
 * instead of being sent to Facebook.
 */
package com.facebook.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
    /** App ids whose install was published, in order. */
    public static final List<String> publishedInstalls = new ArrayList<String>();

    private final String appId;

    public Facebook(String appId) {
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("You must specify your application ID");
        }
        this.appId = appId;
    }

    public void publishInstall(Context context) {
        publishedInstalls.add(appId);
    }
}
