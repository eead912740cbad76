package com.solberen.soda.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solberen.soda.SolberenException;
import com.solberen.soda.SolberenSession;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;

import java.io.IOException;

/**
 * Connects the player's networks. It keeps the sign-in configs the backend sends; a network
 * without one cannot be connected. Signing in gets the network's token (Facebook session; Google
 * account token) and trades it with the backend for the player's auth token, which the session
 * keeps. The backend's code 1006 (the auth token is not valid) ends in an AuthTokenException.
 */
public class Auth {
    /**
     * The code the backend puts in its error body; error() maps it to AuthTokenException.
     */
    public static final int TOKEN_NOT_VALID = 1006;

    private static FacebookConfig facebookConfig;
    private static GooglePlusConfig googlePlusConfig;
    private static GoogleApiClient googleApiClient;

    public static FacebookConfig getFacebookConfig() {
        return facebookConfig;
    }

    public static void setFacebookConfig(FacebookConfig config) {
        facebookConfig = config;
    }

    public static GooglePlusConfig getGooglePlusConfig() {
        return googlePlusConfig;
    }

    public static void setGooglePlusConfig(GooglePlusConfig config) {
        googlePlusConfig = config;
    }

    public static void authenticate(Activity activity, AuthSource source, AuthCallback callback) {
        authenticate(activity, source, callback, false);
    }

    /**
     * Signs in with the network: a Facebook login the user cancels ends in onCancel, a Google
     * sign-in without an account in onBack.
     *
     * @param toLogOut true when the sign-in only gets the token a log-out needs; the sign-in is
     *                 the same
     */
    public static void authenticate(final Activity activity, final AuthSource source, final AuthCallback callback,
                                    boolean toLogOut) {
        // The config must have come from the backend; without one this falls through to the error
        // at the end.
        if (source == AuthSource.FACEBOOK && facebookConfig != null) {
            Session.openActiveSession(activity, facebookConfig.getAppId(), new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // The status callback can be called several times; states that are neither
                    // opened nor a failed login end nothing.
                    if (session.isOpened()) {
                        trade(activity, source, session.getAccessToken(), callback);
                    } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                        callback.onCancel();
                    }
                }
            });
        } else if (source == AuthSource.GOOGLEPLUS && googlePlusConfig != null) {
            // Scopes are joined by spaces after the prefix, e.g. [profile, email] gives
            // "oauth2:profile email".
            final String scope = "oauth2:" + TextUtils.join(" ", googlePlusConfig.getScopes());
            // Kept in the field so onConnected can read the account and logout can disconnect it;
            // a second sign-in replaces it.
            googleApiClient = new GoogleApiClient(new GoogleApiClient.ConnectionListener() {
                @Override
                public void onConnected(Bundle connectionHint) {
                    final String account = googleApiClient.getAccountName();
                    // The token must not be asked for on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                trade(activity, source, GoogleAuthUtil.getToken(activity, account, scope), callback);
                            } catch (IOException | GoogleAuthException e) {
                                // Called on the worker thread, not the UI thread.
                                callback.onError(new AuthException(e.getMessage()));
                            }
                        }
                    }).start();
                }

                @Override
                public void onConnectionFailed(int errorCode) {
                    // Any connection failure, not only a missing account, ends in onBack.
                    callback.onBack();
                }
            });
            googleApiClient.connect();
        } else {
            callback.onError(new AuthException("Signing in with " + source + " is not available."));
        }
    }

    /** Unlinks the network at the backend, ends the auth token and signs out of the network. */
    public static void logout(Activity activity, final AuthSource source, String authToken, final AuthCallback callback) {
        try {
            WSKE.logout(activity, SolberenSession.getSettings(), new WSKECallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // The session is cleared only after the backend agrees; on an error the token
                    // and the network stay.
                    SolberenSession.setAuthToken(null);
                    SolberenSession.removeAuthenticatedNetwork(source);
                    if (source == AuthSource.FACEBOOK && Session.getActiveSession() != null) {
                        Session.getActiveSession().closeAndClearTokenInformation();
                    } else if (source == AuthSource.GOOGLEPLUS && googleApiClient != null) {
                        googleApiClient.disconnect();
                    }
                    callback.onComplete();
                }

                @Override
                public void onError(String message, Throwable cause, int code) {
                    callback.onError(error(message, code));
                }
            }, SolberenSession.getPlayerId(), source.name(), authToken);
        } catch (SolberenException e) {
            // Without settings or a player id in the session the request is never sent.
            callback.onError(new AuthException(e.getMessage()));
        }
    }

    private static void trade(Activity activity, AuthSource source, String networkToken, final AuthCallback callback) {
        try {
            WSKE.login(activity, SolberenSession.getSettings(), new WSKECallback<String>() {
                @Override
                public void onSuccess(String authToken) {
                    // The network is not added to the session's connected networks here.
                    SolberenSession.setAuthToken(authToken);
                    callback.onComplete();
                }

                @Override
                public void onError(String message, Throwable cause, int code) {
                    callback.onError(error(message, code));
                }
            }, SolberenSession.getPlayerId(), source.name(), networkToken);
        } catch (SolberenException e) {
            callback.onError(new AuthException(e.getMessage()));
        }
    }

    /**
     * Any other code, including 0 for a transport or parse failure, gives a plain AuthException.
     */
    private static AuthException error(String message, int code) {
        return code == TOKEN_NOT_VALID ? new AuthTokenException(message) : new AuthException(message);
    }
}
