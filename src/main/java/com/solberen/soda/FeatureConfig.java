/*
 * Fetches server-controlled feature settings through WSKE and caches them in a private
 * SharedPreferences file, which the static readers then consult, falling back to built-in
 * defaults. The success callback writes only the fields the response carries, applies the edit,
 * then refreshes host visibility and asks the Soda activity to check maintenance mode. After that
 * it hands Facebook and Google+ credentials to Auth when they are complete. setEnabled writes a
 * single flag synchronously and also refreshes visibility. Preference keys are the Feature
 * constant names and the string constants below, so renaming either makes previously stored values
 * unreachable.
 */
package com.solberen.soda;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.solberen.soda.auth.Auth;
import com.solberen.soda.auth.FacebookConfig;
import com.solberen.soda.auth.GooglePlusConfig;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.PlayerConfigResource;

/**
 * Represents server controlled features that can be enabled or disabled for a client app systemwide
 */
public class FeatureConfig {
    public static final String TAG = FeatureConfig.class.getSimpleName();
    // SharedPrefs keys:
    public static final String LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS = "EventRetryTimeoutMillis";
    /**
     * Used by getLong when the server has never sent a timeout: 30000 ms, that is 30 seconds.
     */
    public static final long LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS_DEFAULT = 30000;
    public static final String LOYALTY_EVENT_RETRY_INTERVAL_MILLIS = "EventRetryIntervalMillis";
    public static final long LOYALTY_EVENT_RETRY_INTERVAL_MILLIS_DEFAULT = 1000;
    /**
     * Holds the wall-clock millis of the last successful write; no method here reads it back.
     */
    private static final String PREFS_UPDATED_KEY = "Updated";

    /**
     * Queries the backend for configuration settings
     */
    public static void get() throws SolberenException {
        // Only starts the request; cached values change only when onSuccess runs, so earlier
        // readers still see old values or defaults.
        WSKE.getFeatureConfig(SolberenSession.getClientActivity(), SolberenSession.getSettings(), false,
                new WSKECallback<PlayerConfigResource>() {
                    @Override
                    public void onSuccess(PlayerConfigResource result) {
                        SharedPreferences.Editor prefs = null;
                        // A null result skips every write but still falls through to
                        // onFeaturesLoaded and logs both auth configs as disabled.
                        if (result != null) {
                            try {
                                // Returning here also skips onFeaturesLoaded and the auth setup,
                                // so a preferences failure leaves visibility untouched.
                                prefs = getFeaturePrefs().edit();
                            } catch (SolberenException e) {
                                Log.e(TAG, "could not getFeaturePrefs(): " + e.getMessage());
                                return;
                            }

                            // Each value is stored only when present, so a field missing from a
                            // response keeps the previously cached value rather than resetting to
                            // the default.
                            if (result.getMoreGamesMenu() != null) {
                                prefs.putBoolean(Feature.MORE_GAMES.name(), result.getMoreGamesMenu());
                                Log.d(TAG, "Set MORE_GAMES: " + result.getMoreGamesMenu());
                            }
                            if (result.getRewardsMenu() != null) {
                                prefs.putBoolean(Feature.REWARDS.name(), result.getRewardsMenu());
                                Log.d(TAG, "Set REWARDS: " + result.getRewardsMenu());
                            }

                            if (result.getRewardsFTE() != null) {
                                prefs.putBoolean(Feature.REWARDS_FTE.name(), result.getRewardsFTE());
                                Log.d(TAG, "Set REWARDS_FTE: "
                                        + result.getRewardsFTE());
                            }

                            if (result.getRewardsNotifications() != null) {
                                prefs.putBoolean(Feature.REWARDS_NOTIFICATIONS.name(),
                                        result.getRewardsNotifications());
                                Log.d(TAG, "Set REWARDS_NOTIFICATIONS: "
                                        + result.getRewardsNotifications());
                            }

                            if (result.getLoyaltyEventRetryInterval() != null) {
                                prefs.putLong(LOYALTY_EVENT_RETRY_INTERVAL_MILLIS,
                                        result.getLoyaltyEventRetryInterval());
                                Log.d(TAG,
                                        "Set EVENT_RETRY_INTERVAL: "
                                                + result.getLoyaltyEventRetryInterval());
                            }

                            if (result.getLoyaltyEventRetryTimeout() != null) {
                                prefs.putLong(LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS,
                                        result.getLoyaltyEventRetryTimeout());
                                Log.d(TAG,
                                        "Set EVENT_RETRY_TIMEOUT: "
                                                + result.getLoyaltyEventRetryTimeout());
                            }

                            prefs.putLong(PREFS_UPDATED_KEY, System.currentTimeMillis());

                            if (result.getMaintenanceMode() != null) {
                                prefs.putBoolean(Feature.MAINTENANCE_MODE.name(),
                                        result.getMaintenanceMode());
                                Log.d(TAG, "Set MAINTENANCE_MODE: "
                                        + result.getMaintenanceMode());
                            }

                            // Collection is shown only when the default names one of the three
                            // rules and marketingOpt is exactly "none". For example, "CHECKED"
                            // with marketingOpt null gives false, because !"none".equals(null) is
                            // true. The raw default string is stored even when it matches no rule;
                            // getEmailOptInRule handles that case.
                            if (result.getMarketingOptDefault() != null) {
                                boolean showEmailCollection = false;
                                String marketingOptDefault = result
                                        .getMarketingOptDefault();
                                if (EmailOptInRule.CHECKED.name().equals(marketingOptDefault)
                                        || EmailOptInRule.UNCHECKED.name().equals(marketingOptDefault)
                                        || EmailOptInRule.NEEDNOTASK.name().equals(marketingOptDefault)) {
                                    showEmailCollection = true;
                                }
                                String marketingOpt = result.getMarketingOpt();
                                if (!"none".equals(marketingOpt)) {
                                    showEmailCollection = false;
                                }
                                prefs.putBoolean(Feature.MARKETING_EMAIL_COLLECTION.name(), showEmailCollection);
                                Log.d(TAG, "set MARKETING_EMAIL_COLLECTION: "
                                        + showEmailCollection);
                                prefs.putString("marketingOptDefault", marketingOptDefault);
                                Log.d(TAG, "set marketingOptDefault: " + marketingOptDefault);

                            }
                            // apply() updates the in-memory map before returning and writes to
                            // disk later, so onFeaturesLoaded's isEnabled calls already see these
                            // values.
                            prefs.apply();
                        }
                        // call to finish initializing of visibility parameters
                        onFeaturesLoaded();

                        // configure facebook
                        if (result != null &&
                                result.getFacebookKey()         != null &&
                                result.getFacebookSecret()      != null && !result.getFacebookSecret().isEmpty() &&
                                result.getFacebookPermissions() != null && !result.getFacebookPermissions().isEmpty()) {
                            // Facebook needs a non-null key (only null-checked, then stringified)
                            // plus a non-empty secret and permissions. Otherwise Auth keeps
                            // whatever config it had. Google+ below additionally requires a
                            // non-empty key.
                            Auth.setFacebookConfig(new FacebookConfig(
                                    result.getFacebookKey().toString(),
                                    result.getFacebookSecret(),
                                    result.getFacebookPermissions()));
                        } else {
                            Log.e(TAG, "Facebook functionality disabled because of missing configs");
                        }

                        // configure GooglePlus
                        if (result != null &&
                                result.getGoogleKey()         != null && !result.getGoogleKey().isEmpty() &&
                                result.getGoogleSecret()      != null && !result.getGoogleSecret().isEmpty() &&
                                result.getGooglePermissions() != null && !result.getGooglePermissions().isEmpty()) {
                            Auth.setGooglePlusConfig(new GooglePlusConfig(
                                    result.getGoogleKey().toString(),
                                    result.getGoogleSecret(),
                                    result.getGooglePermissions()));
                        } else {
                            Log.e(TAG, "Google+ functionality disabled because of missing configs");
                        }
                    }

                    @Override
                    public void onError(String message,
                                        Throwable t, int statusCode) {
                        // Failures are only logged: cached values stay, and neither
                        // onFeaturesLoaded nor the auth setup runs.
                        Log.d(TAG, "Could not getFeatureConfig(): " + message,
                                t);
                    }
                },
                SolberenSession.getPlayerId());
    }

    /**
     * Falls back to getLongDefault both when preferences are unavailable and when the key was
     * never stored. For example, an unset "EventRetryIntervalMillis" yields 1000, and an unknown
     * key yields 0.
     */
    public static long getLong(String key) {
        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();
        } catch (SolberenException e) {
            return getLongDefault(key);
        }
        long value = prefs.getLong(key, getLongDefault(key));
        Log.d(TAG, String.format("Key: %s, Set: %b, Value: %d", key, prefs.contains(key), value));
        return value;
    }

    /**
     * Returns UNCHECKED when preferences are unavailable, the key is absent, or the stored string
     * names no constant. The last case is possible because onSuccess stores the server string
     * unchecked.
     */
    public static EmailOptInRule getEmailOptInRule() {
        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();
        } catch (SolberenException e) {
            return EmailOptInRule.UNCHECKED;
        }
        String name = prefs.getString("marketingOptDefault",
                EmailOptInRule.UNCHECKED.name());
        EmailOptInRule rule;
        try {
            rule = EmailOptInRule.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            rule = EmailOptInRule.UNCHECKED;
        }
        return rule;
    }

    /**
     * Visibility is pushed first. The maintenance check runs only when the session has a Soda
     * activity; otherwise it is logged and skipped.
     */
    private static void onFeaturesLoaded() {
        // call to finish initializing of visibility parameters
        updateVisibility();

        SodaActivity activity = null;
        try {
            activity = SolberenSession.getSodaActivity();
        } catch (SolberenException e) {
            Log.i(TAG, "will not checkMaintenanceMode because " + e.getMessage());
            return;
        }
        activity.checkMaintenanceMode();
    }

    /**
     * @return true if any feature that affects visibility is enabled.
     */
    public static boolean getVisibility() {
        // REWARDS_FTE, REWARDS_NOTIFICATIONS and MARKETING_EMAIL_COLLECTION have no effect here,
        // so changing only those leaves the reported visibility as it was.
        return isEnabled(Feature.MORE_GAMES) ||
                isEnabled(Feature.REWARDS) ||
                isEnabled(Feature.MAINTENANCE_MODE);
    }

    /**
     * Called after server loads and successful setEnabled commits; if the session has no callback,
     * the change is only logged.
     */
    public static void updateVisibility() {
        try {
            SolberenSession.getCallback().onVisibilityChange(getVisibility());
        } catch (SolberenException e) {
            Log.e(TAG, "updateVisibility(): " + e.getMessage());
        }
    }


    static public boolean isEnabled(Feature feature) {
        // On unsupported Android versions, these four features report false regardless of stored
        // values, while REWARDS_FTE and MARKETING_EMAIL_COLLECTION still read preferences.
        if (!isAndroidVersionSupported()) {
            switch (feature) {
                case MORE_GAMES:
                    return false;
                case REWARDS:
                    return false;
                case MAINTENANCE_MODE:
                    return false;
                case REWARDS_NOTIFICATIONS:
                    return false;
                default:
                    break;
            }
        }
        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();
        } catch (SolberenException e) {
            // Without preferences, every feature reads as disabled, which matches the current
            // defaults.
            return false;
        }
        boolean value = prefs.getBoolean(feature.name(), isEnabledByDefault(feature));
        Log.d(TAG, String.format("Key: %s, Set: %b, Value: %b", feature.name(), prefs.contains(feature.name()), value));

        return value;
    }

    /**
     * Rejects release string "2.3.3" explicitly, plus any SDK_INT up to GINGERBREAD (API 9).
     */
    private static boolean isAndroidVersionSupported() {
        if ("2.3.3".equals(android.os.Build.VERSION.RELEASE)) {
            Log.w(TAG, "Android Release Version " + android.os.Build.VERSION.RELEASE + " is not supported.");
            return false;
        } else if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            Log.w(TAG, "Android SDK Version " + Build.VERSION.SDK_INT + " is not supported.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * commit() writes synchronously and returns whether it succeeded. That result, not the
     * requested flag, is what callers get back, and visibility is refreshed only on success.
     */
    static public boolean setEnabled(Feature feature, boolean enabled) {
        SharedPreferences prefs;
        try {
            prefs = getFeaturePrefs();
        } catch (SolberenException e) {
            Log.e(TAG, "could not setEnabled " + feature + " because " + e.getMessage());
            return false;
        }
        if (prefs == null) {
            return isEnabledByDefault(feature);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(feature.toString(), enabled);
        boolean value = editor.commit();
        if (value) {
            updateVisibility();
        }
        return value;
    }

    /**
     * Propagates the session's SolberenException when no client activity is available; each caller
     * in this class turns that into a fallback value or an early return.
     */
    private static SharedPreferences getFeaturePrefs() throws SolberenException {
        Context clientActivity = SolberenSession.getClientActivity();
        return clientActivity.getSharedPreferences(Utility.PREFS_NAME + "Features", Context.MODE_PRIVATE);
    }

    /**
     * The switch has only a default branch, so every feature currently defaults to false.
     */
    private static boolean isEnabledByDefault(Feature feature) {
        boolean isEnabledByDefault;

        switch (feature) {
            default:
                isEnabledByDefault = false;
                break;
        }
        return isEnabledByDefault;
    }

    /**
     * Supplies the retry defaults for the two loyalty keys and 0 for any other key.
     */
    private static long getLongDefault(String key) {
        if (LOYALTY_EVENT_RETRY_INTERVAL_MILLIS.equals(key)) {
            return LOYALTY_EVENT_RETRY_INTERVAL_MILLIS_DEFAULT;
        } else if (LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS.equals(key)) {
            return LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS_DEFAULT;
        }
        return 0;
    }

    /**
     * Constant names double as preference keys written by onSuccess and setEnabled.
     */
    public enum Feature {
        REWARDS_NOTIFICATIONS,
        REWARDS_FTE,
        REWARDS,
        MORE_GAMES,
        MAINTENANCE_MODE,
        MARKETING_EMAIL_COLLECTION,
    }

    /**
     * Names are matched against the server's marketingOptDefault string and parsed back by
     * getEmailOptInRule.
     */
    public enum EmailOptInRule {
        NEEDNOTASK, CHECKED, UNCHECKED
    }
}
