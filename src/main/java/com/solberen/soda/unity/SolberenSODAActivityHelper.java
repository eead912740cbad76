package com.solberen.soda.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solberen.lab.core.JSONHelper;
import com.solberen.lab.core.UnityTool;
import com.solberen.soda.FeatureConfig;
import com.solberen.soda.Settings;
import com.solberen.soda.SodaActivity;
import com.solberen.soda.SolberenException;
import com.solberen.soda.SolberenSession;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;

import net.openudid.android.OpenUDID;

/**
 * Runs the rewards SDK for the game's activity. The game hears from it through the game object
 * "SolberenSODA": OnVisibilityChange ("true" when the rewards entry should show) and OnReward
 * (the receipt of a redeemed reward, as JSON). The game opens the rewards screen with showRewards.
 */
public class SolberenSODAActivityHelper {
    private static final String TAG = SolberenSODAActivityHelper.class.getSimpleName();
    public static final String UNITY_OBJECT = "SolberenSODA";

    /**
     * Starts the session for the activity (settings from the resources, the device's id as the
     * player) and loads the feature config.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // Must run before the device id is read on the next line.
        OpenUDID.syncContext(activity);
        SolberenSession.start(activity, Settings.fromResources(activity), OpenUDID.getOpenUDIDInContext(),
                new SolberenSession.Callback() {
                    @Override
                    public void onVisibilityChange(boolean visible) {
                        // Unity message arguments are strings, so the flag goes as "true" or
                        // "false".
                        UnityTool.UnitySendMessage(UNITY_OBJECT, "OnVisibilityChange", String.valueOf(visible));
                    }

                    @Override
                    public void onReward(LoyaltyRedemptionReceipt receipt) {
                        UnityTool.UnitySendMessage(UNITY_OBJECT, "OnReward", JSONHelper.toJSON(receipt));
                    }
                });
        // A SolberenException here is only logged, and onCreate still returns normally.
        try {
            FeatureConfig.get();
        } catch (SolberenException e) {
            Log.e(TAG, "could not load the feature config: " + e.getMessage());
        }
    }

    /**
     * Opens the rewards screen (SodaActivity) over the game; the game calls this when the player
     * taps its rewards entry. The payload (may be null) goes with the redemptions made there.
     */
    public static void showRewards(String rewardPayload) {
        // Stored before opening so the screen can find it; it stays set even when the screen
        // cannot open.
        SolberenSession.setRewardPayload(rewardPayload);
        try {
            Activity activity = SolberenSession.getClientActivity();
            // Started from the game's activity with no flags, so the screen goes onto the game's
            // task.
            activity.startActivity(new Intent(activity, SodaActivity.class));
        } catch (SolberenException e) {
            Log.e(TAG, "could not open the rewards screen: " + e.getMessage());
        }
    }

    // The session and the feature config need nothing on resume, pause and stop; Facebook's
    // sign-in results reach its session through BaseActivity.

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
