/*
 * Stand-in for the Chartboost ad SDK: no ads are fetched. It records what the plug-in tells it:
 * the app it was created for, whether the activity is started, the interstitials shown; an
 * interstitial stays open until a back press closes it.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private static Chartboost shared;

    public String appId;
    public boolean started;
    public boolean destroyed;
    public int interstitialsShown;
    public boolean interstitialOpen;

    public static Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /**
     * The signature and delegate are ignored, so the SDK's delegate callbacks never come.
     */
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        this.appId = appId;
        destroyed = false;
    }

    public void onStart(Activity activity) {
        started = true;
    }

    public void onStop(Activity activity) {
        started = false;
    }

    public void onDestroy(Activity activity) {
        destroyed = true;
        interstitialOpen = false;
    }

    public void showInterstitial() {
        interstitialsShown++;
        interstitialOpen = true;
    }

    /** True when the back press closed an open interstitial. */
    public boolean onBackPressed() {
        boolean closed = interstitialOpen;
        interstitialOpen = false;
        return closed;
    }
}
