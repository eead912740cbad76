package com.solberen.soda;

/**
 * Names shared by the SDK's classes.
 */
public class Utility {
    /** Prefix of the SDK's SharedPreferences files. */
    public static final String PREFS_NAME = "SolberenSoda";
}
