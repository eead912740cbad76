// Stand-in for Google Play services' GoogleAuthException: GoogleAuthUtil could not give a token.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
