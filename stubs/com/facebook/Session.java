/*
 * Stand-in for the Facebook SDK's sign-in session: no Facebook service is reached. Signing in and
 * granting permissions are answered on the main looper by FacebookStandIn (the account a test or
 * example signs in with, and whether that user grants publishing); each call's callback hears that
 * call's outcome, once. One session at a time is active. An opened session's token is cached per
 * app id in the app's SharedPreferences, where a session built later finds it, until
 * closeAndClearTokenInformation() (logging out).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /** CREATED_TOKEN_LOADED when the app id's cache holds a token, else CREATED. */
        public Session build() {
            return new Session(context.getSharedPreferences("com.facebook.token." + applicationId, 0));
        }
    }

    private static final String TOKEN = "token";
    private static Session activeSession;

    private final SharedPreferences cache;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String accessToken;

    private Session(SharedPreferences cache) {
        this.cache = cache;
        accessToken = cache.getString(TOKEN, null);
        state = accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new active session (OPENING) and signs in on the main looper: OPENED with a new token
     * for FacebookStandIn's login user, or CLOSED_LOGIN_FAILED when there is none (the user cancels).
     */
    public static Session openActiveSession(Context context, String applicationId, final StatusCallback callback) {
        final Session session = new Builder(context).setApplicationId(applicationId).build();
        activeSession = session;
        session.state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session.state != SessionState.OPENING) {
                return;
            }
            String token = FacebookStandIn.logIn();
            if (token == null) {
                session.accessToken = null;
                session.change(SessionState.CLOSED_LOGIN_FAILED, callback, new Exception("Log in was cancelled."));
                return;
            }
            session.accessToken = token;
            session.cache.edit().putString(TOKEN, token).apply();
            session.change(SessionState.OPENED, callback, null);
        });
        return session;
    }

    /**
     * Asks the user for the permissions on the main looper: OPENED_TOKEN_UPDATED with them when the
     * user grants them (FacebookStandIn.setGrantsPublish), else the state stays and the callback
     * gets an exception.
     */
    public void requestNewPublishPermissions(final List<String> newPermissions, final StatusCallback callback) {
        // A session that is not open gets the callback with an exception here; the SDK throws
        // UnsupportedOperationException at once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isOpened() && FacebookStandIn.grant(accessToken, newPermissions)) {
                permissions.addAll(newPermissions);
                change(SessionState.OPENED_TOKEN_UPDATED, callback, null);
            } else {
                change(state, callback, new Exception("Permissions were not granted."));
            }
        });
    }

    /** Logs out: CLOSED, and the cached token is gone. */
    public void closeAndClearTokenInformation() {
        // No callback hears CLOSED here; the SDK tells the session's status callbacks of the
        // change.
        state = SessionState.CLOSED;
        accessToken = null;
        permissions.clear();
        cache.edit().remove(TOKEN).apply();
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    /** No login screen is started here, so no result is this session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void change(SessionState newState, StatusCallback callback, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }
}
