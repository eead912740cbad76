package com.solberen.soda.auth;

/**
 * The backend did not take the player's auth token.
 */
public class AuthTokenException extends AuthException {

    /**
     * Made only for the backend's code 1006, Auth.TOKEN_NOT_VALID.
     */
    public AuthTokenException(String message) {
        super(message);
    }
}
