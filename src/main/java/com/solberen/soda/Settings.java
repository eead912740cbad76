package com.solberen.soda;

import android.content.Context;

/**
 * The SDK's settings: the environment, the client id and the URL of the rewards backend.
 */
public class Settings {
    private final String env;
    private final String clientId;
    private final String backendUrl;

    /**
     * Values are kept exactly as given; nothing here checks them for null.
     */
    public Settings(String env, String clientId, String backendUrl) {
        this.env = env;
        this.clientId = clientId;
        this.backendUrl = backendUrl;
    }

    /**
     * Reads the settings from the string resources SODA_env, SODA_clientId and SODA_backendUrl.
     */
    public static Settings fromResources(Context context) {
        return new Settings(getString(context, "SODA_env"), getString(context, "SODA_clientId"),
                getString(context, "SODA_backendUrl"));
    }

    /**
     * Looks each resource up by name in the app's package, so the app must define the SODA_
     * strings; a missing one gives id 0, for which getString throws Resources.NotFoundException.
     */
    private static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public String getEnv() {
        return env;
    }

    public String getClientId() {
        return clientId;
    }

    public String getBackendUrl() {
        return backendUrl;
    }
}
