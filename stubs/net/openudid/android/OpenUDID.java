/*
 * Working replacement for the OpenUDID library (not served): a random 64-bit id in hex, made
 * once and kept in the app's SharedPreferences.
 */
package net.openudid.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUDID;

    public static void syncContext(Context context) {
        if (openUDID != null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString(KEY, id).commit();
        }
        openUDID = id;
    }

    public static String getOpenUDIDInContext() {
        return openUDID;
    }
}
