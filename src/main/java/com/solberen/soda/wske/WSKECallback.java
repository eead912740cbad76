package com.solberen.soda.wske;

/**
 * Answer of a backend call, on the UI thread.
 */
public interface WSKECallback<T> {
    /**
     * Receives the backend's decoded answer; like onError, it runs on the UI thread.
     */
    void onSuccess(T result);

    /**
     * @param code the backend's error code (1006: the player must log in again), or 0 when the
     *             backend gave no answer
     */
    void onError(String message, Throwable cause, int code);
}
