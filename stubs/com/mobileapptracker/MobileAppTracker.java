/*
 * Stand-in for the MobileAppTracker attribution SDK: nothing is sent; it keeps the ids it is told
 * and counts the sessions it measures.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public String advertiserId;
    public String conversionKey;
    public String googleAdvertisingId;
    public boolean limitAdTracking;
    public String androidId;
    public String siteId;
    public Activity referralSource;
    public int sessionsMeasured;

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
        instance.advertiserId = advertiserId;
        instance.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public synchronized void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
        googleAdvertisingId = id;
        this.limitAdTracking = limitAdTracking;
    }

    public synchronized void setAndroidId(String id) {
        androidId = id;
    }

    public synchronized void setSiteId(String id) {
        siteId = id;
    }

    public void setReferralSources(Activity activity) {
        referralSource = activity;
    }

    /**
     * Unlike the real SDK, which reports a session to its tracking servers, this only counts the
     * call in sessionsMeasured.
     */
    public synchronized void measureSession() {
        sessionsMeasured++;
    }
}
