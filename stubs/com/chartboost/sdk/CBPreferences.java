/*
 * Stand-in for Chartboost's preferences: keeps the settings it is given.
 */
package com.chartboost.sdk;

public class CBPreferences {
    private static final CBPreferences instance = new CBPreferences();

    public boolean impressionsUseActivities;

    public static CBPreferences getInstance() {
        return instance;
    }

    public void setImpressionsUseActivities(boolean useActivities) {
        impressionsUseActivities = useActivities;
    }
}
