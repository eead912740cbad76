package com.solberen.soda.auth;

import java.util.List;

/**
 * The Google client the backend names for signing in, and the scopes to ask.
 */
public class GooglePlusConfig {
    private final String clientId;
    private final String secret;
    private final List<String> scopes;

    public GooglePlusConfig(String clientId, String secret, List<String> scopes) {
        this.clientId = clientId;
        this.secret = secret;
        this.scopes = scopes;
    }

    /**
     * Returned as held, so a change to the list reaches the next sign-in's scope string.
     */
    public List<String> getScopes() {
        return scopes;
    }
}
