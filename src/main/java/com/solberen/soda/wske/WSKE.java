/*
 * Each public method maps one backend operation to an HTTP method, a path under the encoded player
 * id, an optional JSON body and a result type, then passes them to call. call does the whole
 * exchange on a new thread. It reads the session's auth token at send time and reports the outcome
 * once through the callback on the activity's UI thread. Nothing is kept between calls except the
 * shared Gson, so requests may overlap and finish in any order.
 */
package com.solberen.soda.wske;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solberen.soda.Settings;
import com.solberen.soda.SolberenSession;
import com.solberen.wske.model.LoyaltyInformationResource;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;
import com.solberen.wske.model.PlayerConfigResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * HTTP + JSON client of the rewards backend at the settings' backend URL. Each call runs on its
 * own thread and answers through its callback on the activity's UI thread; the session's auth
 * token, when there is one, goes with each request. The backend refuses
 * with an HTTP error whose JSON body holds its error code and message.
 */
public class WSKE {
    private static final String TAG = WSKE.class.getSimpleName();
    /**
     * One Gson instance serves every request thread. It turns inputs into request bodies and
     * response bodies into the type each caller asks for.
     */
    private static final Gson gson = new Gson();

    public static void getFeatureConfig(Activity activity, Settings settings, boolean retry,
                                        WSKECallback<PlayerConfigResource> callback, String playerId) {
        // There is no request body, so call sends a bare GET and parses the reply as a
        // PlayerConfigResource.
        call(activity, settings, 0, "GET", playerPath(playerId) + "/config", null,
                PlayerConfigResource.class, callback);
    }

    public static void sendLoyaltyFTEViewedEvent(Activity activity, Settings settings, boolean retry,
                                                 WSKECallback<Boolean> callback, String playerId) {
        call(activity, settings, 0, "POST", playerPath(playerId) + "/loyalty/fte", null,
                Boolean.class, callback);
    }

    /**
     * @param delayMillis how long to wait before asking, e.g. for the backend to take in a login
     */
    public static void getLoyaltyInformation(Activity activity, Settings settings, long delayMillis, boolean retry,
                                             WSKECallback<LoyaltyInformationResource> callback, String playerId) {
        // call sleeps for delayMillis on its worker thread before connecting, so the wait never
        // holds up the UI thread. The other methods pass 0.
        call(activity, settings, delayMillis, "GET", playerPath(playerId) + "/loyalty", null,
                LoyaltyInformationResource.class, callback);
    }

    public static void createLoyaltyRedemption(Activity activity, Settings settings, boolean retry,
                                               WSKECallback<List<LoyaltyRedemptionReceipt>> callback,
                                               String playerId, LoyaltyRedemptionInput input) {
        // A TypeToken keeps the List's element type, which a plain Class cannot carry. Gson
        // therefore builds LoyaltyRedemptionReceipt objects rather than generic maps.
        call(activity, settings, 0, "POST", playerPath(playerId) + "/loyalty/redemptions", input,
                new TypeToken<List<LoyaltyRedemptionReceipt>>() {}.getType(), callback);
    }

    /**
     * Trades the network's sign-in token for the player's auth token (a valid one sent is kept).
     */
    public static void login(Activity activity, Settings settings, WSKECallback<String> callback,
                             String playerId, String network, String networkToken) {
        // The body is {"network": ..., "token": ...}. Auth passes the AuthSource's name, such as
        // FACEBOOK, as network, and the reply is parsed as a JSON string holding the auth token.
        JsonObject input = new JsonObject();
        input.addProperty("network", network);
        input.addProperty("token", networkToken);
        call(activity, settings, 0, "POST", playerPath(playerId) + "/auth", input, String.class, callback);
    }

    /** Unlinks the network and ends the auth token. */
    public static void logout(Activity activity, Settings settings, WSKECallback<Boolean> callback,
                              String playerId, String network, String authToken) {
        JsonObject input = new JsonObject();
        input.addProperty("network", network);
        input.addProperty("authToken", authToken);
        call(activity, settings, 0, "POST", playerPath(playerId) + "/logout", input, Boolean.class, callback);
    }

    /** @param opt the player's marketing email choice: "in" or "out" */
    public static void setMarketingOpt(Activity activity, Settings settings, WSKECallback<Boolean> callback,
                                       String playerId, String opt) {
        JsonObject input = new JsonObject();
        input.addProperty("opt", opt);
        call(activity, settings, 0, "POST", playerPath(playerId) + "/marketing", input, Boolean.class, callback);
    }

    private static String playerPath(String playerId) {
        // Uri.encode escapes reserved characters, so the id stays one path segment: "a b/c"
        // becomes /players/a%20b%2Fc.
        return "/players/" + Uri.encode(playerId);
    }

    /** One attempt per call: every caller passes retry as false. */
    private static <T> void call(final Activity activity, final Settings settings, final long delayMillis,
                                 final String method, final String path, final Object input,
                                 final Type type, final WSKECallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String message = null;
                Throwable cause = null;
                int code = 0;
                try {
                    // With delayMillis 0 this returns at once. An interrupt during the wait ends
                    // the call in onError.
                    Thread.sleep(delayMillis);
                    HttpURLConnection connection =
                            (HttpURLConnection) new URL(settings.getBackendUrl() + path).openConnection();
                    connection.setRequestMethod(method);
                    // The token is read when the request is built, not when the public method was
                    // called, so a login that finishes during a delay already applies.
                    if (SolberenSession.getAuthToken() != null) {
                        connection.setRequestProperty("X-Auth-Token", SolberenSession.getAuthToken());
                    }
                    if (input != null) {
                        // setDoOutput and Content-Type must be set before getOutputStream, because
                        // that call opens the connection and request properties can no longer
                        // change afterwards.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(gson.toJson(input).getBytes("UTF-8"));
                        out.close();
                    }
                    // Codes below 400 count as success. An empty body parses to null, and
                    // onSuccess still receives that null.
                    if (connection.getResponseCode() < 400) {
                        result = gson.fromJson(read(connection.getInputStream()), type);
                    } else {
                        // Suppose the error body lacks a message or code field, or there is no
                        // error stream at all. Then a RuntimeException is thrown and caught below,
                        // and the caller gets the exception text with code 0 instead of the
                        // backend's values.
                        JsonObject error = gson.fromJson(read(connection.getErrorStream()), JsonObject.class);
                        message = error.get("message").getAsString();
                        code = error.get("code").getAsInt();
                    }
                } catch (IOException | InterruptedException | RuntimeException e) {
                    // Network, parsing and interrupt failures all land here. A non-null message is
                    // what marks the call as failed.
                    message = e.toString();
                    cause = e;
                }
                // These final copies let the UI-thread runnable read the outcome. The null message
                // is the only test for success.
                final T answer = result;
                final String errorMessage = message;
                final Throwable errorCause = cause;
                final int errorCode = code;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMessage == null) {
                            callback.onSuccess(answer);
                        } else {
                            Log.d(TAG, method + " " + path + ": " + errorCode + " " + errorMessage);
                            callback.onError(errorMessage, errorCause, errorCode);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to 4096
        // bytes is appended, and the whole is decoded as UTF-8 only after the stream is closed.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
