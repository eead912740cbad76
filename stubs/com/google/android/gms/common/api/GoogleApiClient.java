// Stand-in for Google Play services' API client: an in-memory sign-in to the games service with
// the device's Google account (set by a test or example), for running the plug-in without the
// real library.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient {

    /** Error code of a failed connect: the device has no Google account to sign in with. */
    public static final int SIGN_IN_REQUIRED = 4;

    public interface ConnectionListener {
        void onConnected(Bundle connectionHint);

        void onConnectionFailed(int errorCode);
    }

    // The device's Google account; null (the default) = none, so connecting fails.
    private static String sDeviceAccount;
    // Handed to the next successful connect, then dropped (as a launch from a notification would).
    private static Bundle sConnectionHint;

    public static void setDeviceAccount(String account) {
        sDeviceAccount = account;
    }

    public static void setConnectionHint(Bundle hint) {
        sConnectionHint = hint;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectionListener listener;
    private String account;
    private boolean connecting;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            if (sDeviceAccount == null) {
                // Only an int here; the library passes a ConnectionResult that can carry a
                // resolution to start.
                listener.onConnectionFailed(SIGN_IN_REQUIRED);
                return;
            }
            account = sDeviceAccount;
            Bundle hint = sConnectionHint;
            sConnectionHint = null;
            listener.onConnected(hint);
        }
    };

    /**
     * Built directly here; the library's client is made with GoogleApiClient.Builder.
     */
    public GoogleApiClient(ConnectionListener listener) {
        this.listener = listener;
    }

    /** Connects on the main looper; nothing when connected or already connecting. */
    public void connect() {
        if (isConnected() || connecting) {
            return;
        }
        connecting = true;
        handler.post(connectTask);
    }

    /** Also drops a connect that has not run yet. */
    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connecting = false;
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    /** The signed-in account, null when not connected. */
    public String getAccountName() {
        return account;
    }
}
