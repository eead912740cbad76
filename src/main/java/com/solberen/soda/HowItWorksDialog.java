/*
 * Shows the rewards "how it works" dialog; constructing an instance builds and displays a separate
 * AlertDialog kept in a static field. In first-time mode, the dialog uses different button text
 * and hides nothing. Pressing the button sends analytics and reports the first-time view to the
 * server. When the server confirms, it reloads the feature config and loyalty information. Any
 * earlier dialog is dismissed first, and dismissShown lets the activity release the last one.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;

public class HowItWorksDialog extends AlertDialog {

    /**
     * Also passed to the click tracker as the screen name, so renaming the class changes the
     * reported name.
     */
    public static final String TAG = HowItWorksDialog.class.getSimpleName();
    /**
     * Static so a new instance can dismiss the previous dialog, keeping at most one on screen; it
     * holds a reference to the last dialog's context until dismissShown lets it go.
     */
    private static AlertDialog alert = null;

    /**
     * Dismisses the dialog on screen while its window is still there, and lets it go; its
     * activity calls this when destroyed.
     */
    static void dismissShown() {
        if (alert != null) {
            alert.dismiss();
            alert = null;
        }
    }

    /**
     * The context must be an Activity, because the button handler casts it for the WSKE and
     * RewardsFragment calls. Showing the dialog here also means construction must happen where UI
     * work is allowed.
     */
    protected HowItWorksDialog(final Context context,
                               final boolean isFirstTimeExperience) {
        // getView uses this dialog's own getLayoutInflater, which relies on the context passed to
        // super.
        super(context);


        AlertDialog.Builder b = new AlertDialog.Builder(context);

        // The old dialog is dismissed but not cleared here; the field is overwritten once the new
        // one is created.
        if (alert != null) {
            alert.dismiss();
        }
        View view = getView(context, isFirstTimeExperience);

        Analytics.setViewOnClickTracker(view, TAG, context);

        // First-time mode switches the button label key and records a "Show" event before the view
        // is attached.
        String buttonredeem = "solberen.soda.howitworks.buttonredeem";
        if (isFirstTimeExperience) {
            buttonredeem = "solberen.soda.fte.buttonredeem";
            Analytics.sendEvent("RewardsFTE", "Show", null, context);
        }
        b.setView(view).setPositiveButton(
                Xlate.getTranslation(buttonredeem, context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // For the regular view, the button only dismisses the dialog, which
                        // AlertDialog buttons do by default.
                        if (isFirstTimeExperience) {
                            try {
                                Analytics.sendEvent("RewardsFTE", "Ok", null, context);
                                WSKE.sendLoyaltyFTEViewedEvent(
                                        (Activity) context,
                                        SolberenSession.getSettings(),
                                        false,
                                        new WSKECallback<Boolean>() {
                                            // Server errors are ignored silently, so no reload
                                            // happens and a later first-time check may show the
                                            // dialog again.
                                            @Override
                                            public void onError(String message, Throwable t, int code) {
                                            }

                                            @Override
                                            public void onSuccess(Boolean result) {

                                                // The two reloads are independent: a config failure
                                                // is logged and loyalty information is still
                                                // requested.
                                                try {
                                                    FeatureConfig.get();
                                                } catch (SolberenException e) {
                                                    Log.e(TAG, "Could not reload config: " + e.getMessage());
                                                }

                                                try {
                                                    RewardsFragment.loadLoyaltyInformation((Activity) context, 0);
                                                } catch (SolberenException e) {
                                                    Log.e(TAG, "Could not reload loyalty events or points: " + e.getMessage());
                                                }
                                            }
                                        },
                                        SolberenSession.getPlayerId());

                            } catch (SolberenException e) {
                                Log.e(TAG, "Could not sendLoyaltyFTEViewedEvent(): " + e.getMessage());
                            }
                        }
                    }
                });


        alert = b.create();
        // The dialog must be shown before its button can be found and styled, because AlertDialog
        // installs its content and buttons during show.
        alert.show();

        // * Set fullscreen width to default dialog window
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // * Change positive button text color, background and width
        ((Button) alert.findViewById(android.R.id.button1))
                .setBackgroundColor(context.getResources().getColor(
                        KR.get("color/solberen_soda_orange")));
        ((Button) alert.findViewById(android.R.id.button1))
                .setTextColor(context.getResources().getColor(
                        KR.get("color/solberen_soda_white")));
        ((Button) alert.findViewById(android.R.id.button1)).setTypeface(null,
                Typeface.BOLD);
        ((Button) alert.findViewById(android.R.id.button1)).setTextSize(21);

        ((Button) alert.findViewById(android.R.id.button1)).setSingleLine();

        // Replaces the button's layout params so it spans the full dialog width set above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ((Button) alert.findViewById(android.R.id.button1))
                .setLayoutParams(params);

    }

    /**
     * In the regular view, the bottom stroke and the fourth text are hidden, but all four texts
     * are still filled in below.
     */
    private View getView(Context context, boolean isFirstTimeExperience) {
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(KR.get("layout/solberen_soda_howitworks"),
                null);

        if (!isFirstTimeExperience) {
            view.findViewById(KR.get("id/solberen_soda_fte_stroke_bottom"))
                    .setVisibility(View.GONE);
            view.findViewById(KR.get("id/solberen_soda_fte_text4")).setVisibility(
                    View.GONE);
        }
        // Each pair maps a view id to a translation key, which Xlate applies as both text and
        // content description.
        Pair<Integer, String>[] textviewsKeys = new Pair[]{
                new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text1"),
                        "solberen.soda.fte.text1"),
                new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text2"),
                        "solberen.soda.fte.text2"),
                new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text3"),
                        "solberen.soda.fte.text3"),
                new Pair<Integer, String>(KR.get("id/solberen_soda_fte_text4"),
                        "solberen.soda.fte.text4"),};

        Xlate.setTextAndContentDescription(view, textviewsKeys, context);

        return view;
    }

}
