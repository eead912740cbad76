/*
 * Stand-in for the Facebook SDK's Graph request error: the message FacebookStandIn's graph gave.
 */
package com.facebook;

/**
 * Unlike the SDK's error, this keeps no codes, only the message.
 */
public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
