package com.solberen.soda.auth;

import java.util.List;

/**
 * The Facebook app the backend names for signing in, and the permissions to ask.
 */
public class FacebookConfig {
    private final String appId;
    private final String secret;
    private final List<String> permissions;

    /**
     * Fields are set once and never change; the list is held as passed, not copied.
     */
    public FacebookConfig(String appId, String secret, List<String> permissions) {
        this.appId = appId;
        this.secret = secret;
        this.permissions = permissions;
    }

    public String getAppId() {
        return appId;
    }
}
