package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;

import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;

/**
 * Asks the player whether the game may send marketing email: a box, checked by the backend's
 * default rule (CHECKED; NEEDNOTASK shows no box and opts in). OK sends the choice ("in" or
 * "out") to the backend, after which the dialog is not shown again.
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
        // activity and successCombo are not used. Only the feature flag decides.
        return FeatureConfig.isEnabled(FeatureConfig.Feature.MARKETING_EMAIL_COLLECTION);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        FeatureConfig.EmailOptInRule rule = FeatureConfig.getEmailOptInRule();
        String message = Xlate.getTranslation("solberen.soda.marketing.text", activity);
        if (successCombo) {
            message = Xlate.getTranslation("solberen.soda.redeem.successmessage", activity) + "\n\n" + message;
        }
        final CheckBox optIn = new CheckBox(activity);
        Xlate.setTextAndContentDescription(optIn, "solberen.soda.marketing.optin", activity);
        // Any rule but UNCHECKED starts the box checked, NEEDNOTASK included, so a hidden box
        // still sends "in".
        optIn.setChecked(rule != FeatureConfig.EmailOptInRule.UNCHECKED);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(Xlate.getTranslation(
                        successCombo ? "solberen.soda.redeem.successtitle" : "solberen.soda.marketing.title", activity))
                .setMessage(message)
                .setPositiveButton(Xlate.getTranslation("solberen.soda.marketing.ok", activity),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Read at click time, so the player's toggle counts.
                                sendChoice(activity, optIn.isChecked() ? "in" : "out");
                            }
                        });
        // With NEEDNOTASK the box is never shown, yet OK still reads it.
        if (rule != FeatureConfig.EmailOptInRule.NEEDNOTASK) {
            builder.setView(optIn);
        }
        return builder.create();
    }

    private static void sendChoice(Activity activity, String opt) {
        try {
            WSKE.setMarketingOpt(activity, SolberenSession.getSettings(), new WSKECallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Only a confirmed save turns the feature off. After an error the dialog can
                    // show again.
                    FeatureConfig.setEnabled(FeatureConfig.Feature.MARKETING_EMAIL_COLLECTION, false);
                }

                @Override
                public void onError(String message, Throwable cause, int code) {
                    Log.e(TAG, "WSKE.setMarketingOpt Callback error: " + message);
                }
            }, SolberenSession.getPlayerId(), opt);
        } catch (SolberenException e) {
            // A failure before the request is sent is only logged, and the flag stays on.
            Log.e(TAG, e.getMessage());
        }
    }
}
