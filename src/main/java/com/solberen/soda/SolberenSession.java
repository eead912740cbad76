package com.solberen.soda;

import android.app.Activity;

import com.solberen.soda.auth.AuthSource;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's session: the client activity it runs for, its settings, the player and the callback
 * that tells the game what happens. The getters throw SolberenException while a part is unset.
 */
public class SolberenSession {

    /**
     * What the game is told.
     */
    public interface Callback {
        void onVisibilityChange(boolean visible);

        void onReward(LoyaltyRedemptionReceipt receipt);
    }

    private static Activity clientActivity;
    private static Settings settings;
    private static String playerId;
    private static Callback callback;
    private static SodaActivity sodaActivity;
    private static String authToken;
    private static String rewardPayload;
    /**
     * Guarded by the class lock: only the three synchronized methods touch it.
     */
    private static final Set<AuthSource> authenticatedNetworks = EnumSet.noneOf(AuthSource.class);

    /**
     * Replaces all four parts at once; the auth token, the connected networks and the rewards
     * activity keep their values.
     */
    public static void start(Activity clientActivity, Settings settings, String playerId, Callback callback) {
        SolberenSession.clientActivity = clientActivity;
        SolberenSession.settings = settings;
        SolberenSession.playerId = playerId;
        SolberenSession.callback = callback;
    }

    public static Activity getClientActivity() throws SolberenException {
        return check(clientActivity, "client activity");
    }

    public static Settings getSettings() throws SolberenException {
        return check(settings, "settings");
    }

    public static String getPlayerId() throws SolberenException {
        return check(playerId, "player id");
    }

    public static Callback getCallback() throws SolberenException {
        return check(callback, "callback");
    }

    public static SodaActivity getSodaActivity() throws SolberenException {
        return check(sodaActivity, "rewards activity");
    }

    /** The rewards activity registers itself while it exists, and passes null when it goes. */
    public static void setSodaActivity(SodaActivity activity) {
        sodaActivity = activity;
    }

    /**
     * Null before a sign-in has traded a token and after a log-out.
     */
    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }

    /**
     * Adds one network; connecting the same one twice still leaves a single entry.
     */
    public static synchronized void setAuthenticatedNetworks(AuthSource source) {
        authenticatedNetworks.add(source);
    }

    public static synchronized void removeAuthenticatedNetwork(AuthSource source) {
        authenticatedNetworks.remove(source);
    }

    public static synchronized boolean isAuthenticated(AuthSource source) {
        return authenticatedNetworks.contains(source);
    }

    public static String getRewardPayload() {
        return rewardPayload;
    }

    /** The game's payload that goes with the redemptions; null sends "". */
    public static void setRewardPayload(String payload) {
        rewardPayload = payload;
    }

    /** Hands a redeemed reward to the game; without a callback it is only dropped. */
    public static void doOnReward(LoyaltyRedemptionReceipt receipt) {
        // Reads the field rather than getCallback, so a missing callback does not throw.
        if (callback != null) {
            callback.onReward(receipt);
        }
    }

    /**
     * Only null counts as unset.
     */
    private static <T> T check(T value, String name) throws SolberenException {
        if (value == null) {
            throw new SolberenException("the session has no " + name);
        }
        return value;
    }
}
