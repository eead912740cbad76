// Stand-in for the GCM client library's GCMRegistrar: keeps the registration id in the app's
// SharedPreferences and answers register() with a new id through the app's GCM receiver, for
// running the plug-in without the real service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.security.SecureRandom;
import java.util.List;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final SecureRandom RANDOM = new SecureRandom();

    private GCMRegistrar() {}

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        // Only the API level is checked here; the library also requires the Google Services
        // Framework package.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("GCM needs API 8, device has " + Build.VERSION.SDK_INT);
        }
    }

    /** The app must declare a receiver for both GCM actions with its package as category. */
    public static void checkManifest(Context context) {
        for (String action : new String[] {ACTION_REGISTRATION, ACTION_RECEIVE}) {
            List<ResolveInfo> receivers = context.getPackageManager()
                    .queryBroadcastReceivers(appIntent(context, action), 0);
            if (receivers == null || receivers.isEmpty()) {
                throw new IllegalStateException("No receiver in the manifest for " + action
                        + " with category " + context.getPackageName());
            }
        }
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        // The id is kept across app updates here; the library gives "" once the app's version has
        // changed.
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Issues a new registration id and delivers it to the app's receiver, as GCM answers. */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id");
        }
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        String regId = "APA91b" + android.util.Base64.encodeToString(bytes,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        Intent answer = appIntent(context, ACTION_REGISTRATION);
        answer.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(answer);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static Intent appIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
