// Stand-in for Google Play services' advertising id client: keeps a random id per install in
// SharedPreferences, for running the plug-in without the real library.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFS = "gms_advertising_id";
    private static final String KEY_ID = "id";

    /** Whether Play services is on the device; only a test sets false, standing for a device without it. */
    public static volatile boolean servicesInstalled = true;

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /** The same id on every call; made (random UUID) on the first call of the install. */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Any thread may call this here; the library throws IllegalStateException on the main
        // thread.
        if (!servicesInstalled) {
            throw new GooglePlayServicesNotAvailableException();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            // Limit ad tracking is always off here.
            return new Info(id, false);
        }
    }
}
