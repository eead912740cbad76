/*
 * Sends Google Analytics events through the EasyTracker library, together with the category,
 * action and label string constants that callers pass to it. Before each event, sendEvent calls
 * setTracker so that the tracking id and client-id dimension follow the current session settings.
 * The key-listener helper and the app-label helper both feed into sendEvent: one sends a
 * hardware-back event for a view, and the other gives a label that callers use as an event action.
 * Nothing is kept between calls except the static constants.
 */
package com.solberen.soda;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solberen.soda.auth.AuthSource;

public class Analytics {
    /**
     * Log tag, used only by setTracker when it cannot read the session settings.
     */
    private static final String TAG = Analytics.class.getSimpleName();

    // values for Category
    public static final String CATEGORY_SETTINGS = "Settings";
    public static final String CATEGORY_YOUR_POINTS = "YourPoints";
    public static final String CATEGORY_ACTION_BAR = "ActionBar";
    public static final String CATEGORY_NOTIFICATIONS = "Notifications";
    public static final String CATEGORY_NAV_DRAWER = "NavDrawer";
    public static final String CATEGORY_SUPPORT_CONFIRM_POPUP = "SupportConfirmPopup";
    public static final String CATEGORY_FAQ = "FAQ";
    public static final String CATEGORY_REDEEMABLES = "Redeemables";
    public static final String CATEGORY_REDEEM_FLOW = "RedeemFlow";
    public static final String CATEGORY_REWARDS_NAV = "RewardsNav";
    public static final String CATEGORY_MARKETING_EMAIL = "MarketingEmail";
    public static final String CATEGORY_FOOTER = "Footer";
    public static final String CATEGORY_MAINTENANCE = "Maintenance";
    public static final String CATEGORY_FRAMEWORK = "Framework";
    public static final String CATEGORY_REWARDS_OVERFLOW = "RewardsOverflow";
    public static final String CATEGORY_REWARDS_FTE = "RewardsFTE";

    // values for Action
    public static final String ACTION_REWARDS = "Rewards";
    public static final String ACTION_CANCEL = "Cancel";
    public static final String ACTION_OK = "Ok";
    public static final String ACTION_LOGIN ="Login";
    public static final String ACTION_SOLBEREN_TOS = "SolberenToS";
    public static final String ACTION_REWARDS_TOS = "RewardsToS";
    public static final String ACTION_FACEBOOK = "Facebook";
    public static final String ACTION_GOOGLE = "Google";
    public static final String ACTION_FAQ = "FAQ";
    public static final String ACTION_HOW_IT_WORKS = "HowItWorks";
    public static final String ACTION_PRIVACY_POLICY = "PrivacyPolicy";
    public static final String ACTION_PRIVACY_POLICYCA = "PrivacyPolicyCA";
    public static final String ACTION_SUPPORT = "Support";
    public static final String ACTION_DISCONNECT = "Disconnect";
    public static final String ACTION_LOGIN_FACEBOOK = "LoginFacebook";
    public static final String ACTION_LOGIN_GOOGLE = "LoginGoogle";
    public static final String ACTION_LOGIN_CLOSE = "LoginClose";
    public static final String ACTION_SETTINGS = "Settings";
    public static final String ACTION_CONFIRM_ITEM = "ConfirmItem";
    public static final String ACTION_ENTRY_POINT = "EntryPoint";
    public static final String ACTION_NAV_DRAWER_OPEN = "NavDrawerOpen";
    public static final String ACTION_NAV_DRAWER_CLOSE = "NavDrawerClose";
    public static final String ACTION_GET_MORE_GAMES = "GetMoreGames";
    public static final String ACTION_YOUR_POINTS = "YourPoints";
    public static final String ACTION_REDEEM = "Redeem";
    public static final String ACTION_NAV_OPEN = "NavOpen";
    public static final String ACTION_NAV_CLOSE = "NavClose";
    public static final String ACTION_BACK_TO_GAME = "BackToGame";
    public static final String ACTION_REDEMPTION_SUCCESS = "RedemptionSuccess";
    public static final String ACTION_REDEMPTION_FAIL = "RedemptionFail";
    public static final String ACTION_SHAKE = "Shake";
    public static final String ACTION_GAME_SESSION_START = "GameSessionStart";
    public static final String ACTION_HARDWARE_BACK = "HardwareBack";
    public static final String ACTION_CLOSEX = "CloseX";
    public static final String ACTION_ORIENTATION_CHANGE = "OrientationChange";
    public static final String ACTION_SCROLL = "Scroll";
    public static final String ACTION_SHOW = "Show";
    public static final String ACTION_TOAST = "Toast";
    public static final String ACTION_CONNECT = "Connect";
    public static final String ACTION_CLOSE = "Close";
    public static final String ACTION_OPEN = "Open";

    // values for Label
    public static final String LABEL_OPTIN = "OptIn";
    public static final String LABEL_OPTOUT = "OptOut";
    public static final String LABEL_LANDSCAPE = "Landscape";
    public static final String LABEL_PORTRAIT = "Portrait";
    public static final String LABEL_OK = "Ok";
    public static final String LABEL_CANCEL = "Cancel";
    public static final String LABEL_QUESTION = "Question";
    public static final String LABEL_SUCCESS = "Success";
    public static final String LABEL_FAIL = "Fail";
    public static final String LABEL_SUBMIT = "Submit";
    public static final String LABEL_START = "Start";
    public static final String LABEL_BACK = "Back";
    public static final String LABEL_RETRY = "Retry";
    public static final String LABEL_CLOSEX = "CloseX";

    /**
     * These two ids are the only values setTracker writes to the tracker's "&tid" field, chosen by
     * the environment in the session settings.
     */
    private static final String TRACKER_ID_PROD = "UA-00000000-20";
    private static final String TRACKER_ID_DEV = "UA-00000000-21";


    /**
     * Convenience overload that sends the event with no numeric value.
     */
    public static void sendEvent(String category, String action, String label, Context context) {
        sendEvent(category, action, label, null, context);
    }

    /**
     * A null context makes the whole call a no-op, so no tracker is configured and no event is
     * sent.
     */
    public static void sendEvent(String category, String action, String label, Long value, Context context) {
        // An empty label is turned into null, so an empty string is never sent as the event label.
        label = "".equals(label) ? null : label;
        if (context != null) {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            // The tracker is re-configured on every send, so a change in the session environment
            // or client id applies to the next event without any extra call.
            setTracker(easyTracker);
            // MapBuilder.createEvent builds the category/action/label/value hit map, and the
            // tracker sends that map.
            easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
        }
    }

    /**
     * Maps a login source to the name used in analytics; a null source and any source other than
     * FACEBOOK or GOOGLEPLUS both give an empty string.
     */
    static String nameOf(AuthSource source) {
        String name;
        // The null check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (source == null) {
            name = "";
        } else {
            switch (source) {
                case FACEBOOK:
                    name = "Facebook";
                    break;
                case GOOGLEPLUS:
                    name = "Google";
                    break;
                default:
                    name = "";
                    break;
            }
        }
        return name;
    }

    /**
     * Any environment other than exactly "production", including null, selects the dev tracker id.
     * If settings are null the tracker is left as it was. A SolberenException is only logged, so
     * sending still goes ahead.
     */
    public static void setTracker(Tracker currentTracker) {
        // getSettings can throw SolberenException, which is caught below; in that case the tracker
        // keeps whatever id and dimension it had before.
        try {
            Settings settings = SolberenSession.getSettings();
            if (settings != null) {
                String env = settings.getEnv();
                if ("production".equals(env)) {
                    currentTracker.set("&tid", Analytics.TRACKER_ID_PROD);
                } else {
                    currentTracker.set("&tid", Analytics.TRACKER_ID_DEV);
                }
                // set client ID to a custom dimension
                currentTracker.set(Fields.customDimension(1), settings.getClientId());
            }
        } catch (SolberenException e) {
            Log.e(TAG, "Error getting settings / setting tracker id: " + e);
        }
    }

    /**
     * Sets a view's onKeyListener such that hardware back presses are tracked.
     * @param view    the view in question
     * @param name    the label sent with the event
     * @param context the context in question
     */
    public static void setViewOnClickTracker(View view, String name, final Context context) {
        final String label = name;  // to be picked up further down
        // A view only receives key events while it can take focus, so the view is made focusable
        // in touch mode before the key listener is attached.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is matched, so one back press sends one event rather than one
                // for key down and one for key up.
                if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (context != null) {
                        Analytics.sendEvent(CATEGORY_FRAMEWORK,
                            ACTION_HARDWARE_BACK, label, context);
                    }
                    // Returning false leaves the back key unconsumed, so the normal back handling,
                    // such as dismissing the dialog, still runs after tracking.
                    return false;
                }
                // Every other key is also left unconsumed; the listener only observes key events.
                return false;
            }
        });
    }

    /**
     *
     * @param context the context, may be null
     * @return Application label.
     */
    public static String getAppLabel(Context context) {
        // Returns null when the context is null.
        String appLabel = null;
        if (context != null) {
            try {
                // labelRes is the application's label resource id; when that resource cannot be
                // found, getString throws NotFoundException, which the catch below handles.
                appLabel = context.getString(context.getApplicationInfo().labelRes);
            } catch (Resources.NotFoundException nfe) {
                // No app label is defined; use package name
                appLabel = context.getPackageName();
            }
        }
        return appLabel;
    }

}
