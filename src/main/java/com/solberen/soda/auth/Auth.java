package com.solberen.soda.auth;

import android.app.Activity;

/**
 * Connects the player's networks. It keeps the sign-in configs the backend sends; a network
 * without one cannot be connected. Signing in and logging out are not written yet: they answer
 * with an error.
 */
public class Auth {
    private static FacebookConfig facebookConfig;
    private static GooglePlusConfig googlePlusConfig;

    public static FacebookConfig getFacebookConfig() {
        return facebookConfig;
    }

    public static void setFacebookConfig(FacebookConfig config) {
        facebookConfig = config;
    }

    public static GooglePlusConfig getGooglePlusConfig() {
        return googlePlusConfig;
    }

    public static void setGooglePlusConfig(GooglePlusConfig config) {
        googlePlusConfig = config;
    }

    public static void authenticate(Activity activity, AuthSource source, AuthCallback callback) {
        authenticate(activity, source, callback, false);
    }

    /**
     * @param toLogOut true when the sign-in only gets the token a log-out needs
     */
    public static void authenticate(Activity activity, AuthSource source, AuthCallback callback, boolean toLogOut) {
        callback.onError(new AuthException("Signing in with " + source + " is not available."));
    }

    public static void logout(Activity activity, AuthSource source, String authToken, AuthCallback callback) {
        callback.onError(new AuthException("Logging out of " + source + " is not available."));
    }
}
