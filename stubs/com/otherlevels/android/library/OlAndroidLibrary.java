/*
 * Stand-in for the OtherLevels analytics library: nothing is sent; it records the lifecycle
 * events and intents it is told of, as "<event>:<app key>" and "intent:<action>".
 */
package com.otherlevels.android.library;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class OlAndroidLibrary {
    private static final OlAndroidLibrary instance = new OlAndroidLibrary();

    public final List<String> events = new ArrayList<String>();

    public static OlAndroidLibrary getInstance() {
        return instance;
    }

    public void registerCreate(String appKey, Activity activity) {
        events.add("create:" + appKey);
    }

    public void registerStart(String appKey, Activity activity) {
        events.add("start:" + appKey);
    }

    public void registerRestart(String appKey, Activity activity) {
        events.add("restart:" + appKey);
    }

    public void registerResume(String appKey, Activity activity) {
        events.add("resume:" + appKey);
    }

    public void registerPause(String appKey, Activity activity) {
        events.add("pause:" + appKey);
    }

    public void registerStop(String appKey, Activity activity) {
        events.add("stop:" + appKey);
    }

    public void registerDestroy(String appKey, Activity activity) {
        events.add("destroy:" + appKey);
    }

    public void registerIntent(Activity activity, Intent intent) {
        events.add("intent:" + (intent != null ? intent.getAction() : null));
    }
}
