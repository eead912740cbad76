package com.solberen.soda;

import android.app.Activity;

/**
 * The rewards screen's list of items; not written yet.
 */
public class RewardsFragment extends TrackedFragment {

    /** Refreshes the points and items shown; not written yet. */
    public static void loadLoyaltyInformation(Activity activity, long delayMillis) throws SolberenException {
    }
}
