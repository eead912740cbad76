/*
 * Stand-in for OtherLevels' Unity push helper: keeps the activity class that a push
 * notification opens.
 */
package com.otherlevels.androidportal;

import android.app.Activity;

public class UnityGCMRegister {
    public static String launchActivity;

    public static void setupLaunchActivity(String className, Activity activity) {
        launchActivity = className;
    }
}
