package com.solberen.soda;

/**
 * Thrown when the SDK is asked for something its session does not have (yet).
 */
public class SolberenException extends Exception {

    /**
     * The message names the missing part, e.g. "the session has no settings".
     */
    public SolberenException(String message) {
        super(message);
    }
}
