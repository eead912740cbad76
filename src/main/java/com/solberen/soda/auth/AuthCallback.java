package com.solberen.soda.auth;

/**
 * How a sign-in or log-out ended.
 */
public interface AuthCallback {
    void onError(AuthException exception);

    void onComplete();

    void onCancel();

    /**
     * Sent when the Google client cannot connect, before any backend call.
     */
    void onBack();
}
