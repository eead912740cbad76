package com.solberen.soda;

import android.app.Activity;

/**
 * Asks the player whether the game may send marketing email; the dialog is not written yet.
 */
public class MarketingEmailDialogFragment extends TrackedDialogFragment {
    public static final String TAG = MarketingEmailDialogFragment.class.getSimpleName();

    private final boolean successCombo;

    /**
     * @param successCombo true when the dialog also tells of a successful redemption
     */
    public MarketingEmailDialogFragment(boolean successCombo) {
        this.successCombo = successCombo;
    }

    /** True when the backend asks for email collection. */
    public static boolean shouldShow(Activity activity, boolean successCombo) {
        return FeatureConfig.isEnabled(FeatureConfig.Feature.MARKETING_EMAIL_COLLECTION);
    }
}
