package com.solberen.soda.auth;

/**
 * A sign-in or log-out failed.
 */
public class AuthException extends Exception {

    /**
     * The message is the backend's, a library's, or the SDK's own text.
     */
    public AuthException(String message) {
        super(message);
    }
}
