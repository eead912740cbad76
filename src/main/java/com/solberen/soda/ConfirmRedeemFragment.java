/*
 * Shows a dialog that asks the player to confirm redeeming one RedeemItem for loyalty points, and
 * then carries out the redemption. onCreateDialog builds the view, starts an asynchronous
 * loyalty-points request that fills in the current points, cost and balance, and wires up the
 * close, back and submit controls. On submit, the dialog is locked and a redemption request is
 * sent through WSKE. A success updates the activity's points view from the shown balance and opens
 * either a marketing-email dialog or a success dialog. An invalid-token error opens login for a
 * limited number of attempts, and any other error unlocks the dialog and shows a failure dialog
 * with cancel and retry. The item must be set before onCreateDialog runs, and the lock, unlock and
 * click helpers depend on the views that onCreateDialog stores in the fields.
 */
package com.solberen.soda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solberen.soda.auth.Auth;
import com.solberen.soda.models.RedeemItem;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.LoyaltyInformationResource;
import com.solberen.wske.model.LoyaltyRedemptionInput;
import com.solberen.wske.model.LoyaltyRedemptionReceipt;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

/**
 * Fragment class for confirming redemption request
 *
 */
public class ConfirmRedeemFragment extends TrackedDialogFragment {
    public static final String TAG = ConfirmRedeemFragment.class.getSimpleName();

    /**
     * This label is sent with hardware-back events from the success dialog.
     */
    private static final String REDEEM_SUCCESS = "RedeemSuccess";
    /**
     * This label is sent with hardware-back events from the failure dialog.
     */
    private static final String REDEEM_FAILURE = "RedeemFailure";

    /**
     * Because onError tests redeemRetryCount <= 2, login is offered at counts 0, 1 and 2, which is
     * up to three times; a fourth invalid-token error goes to the failure dialog.
     */
    private static final int REDEEM_RETRY_COUNT_MAX = 2;

    /**
     * Created in onCreateDialog and also returned by getDialog; every button handler and the
     * lock/unlock methods act on this instance.
     */
    private Dialog confirmDialog = null;

    private ProgressBar progress;
    private LinearLayout containerNoThanks;
    private ImageButton btnClose;
    private Button btnSubmit;
    private TextView tvNoThanks;

    /**
     * Incremented only on invalid-token errors; it is cleared only by resetRedeemRetryCount, not
     * by a new submit.
     */
    private int redeemRetryCount = 0;
	/**
	 * Set through setItem or read from the "item" argument. Its icon, title, cost and product id
	 * are used without null checks, so it must be present before onCreateDialog runs.
	 */
	private RedeemItem item;
    /**
     * Stays null until onCreateDialog inflates the layout; clickRedeemButton checks it for that
     * reason.
     */
    private View confirmView = null;

    public ConfirmRedeemFragment() {
	}

    public RedeemItem getItem() {
        return item;
    }

    public void setItem(RedeemItem item) {
        this.item = item;
    }

    /**
     * The two outcomes that setupRedeemConfirmation handles.
     */
    public static enum DialogConfirmationResult {
        SUCCESS, FAILURE
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");

        // The result of the superclass call is discarded; the dialog built below is the one this
        // method returns.
        super.onCreateDialog(savedInstanceState);

        Bundle args = getArguments();
        // An item already given through setItem takes priority over the "item" argument, which is
        // used only when no item was set.
        if(item==null && args!=null) {
            item = (RedeemItem)args.getSerializable("item");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        confirmView = inflater.inflate(KR.get("layout/solberen_soda_confirmredeem"), null);

        // setup dismissal tracking listener
        Analytics.setViewOnClickTracker(confirmView,
                this.getClass().getSimpleName(), getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(confirmView);
        // The dialog is created before the listeners are attached, because the close, back and
        // submit handlers all refer to confirmDialog.
        confirmDialog = builder.create();
        // Touches outside the dialog do not dismiss it, so it closes only through its own
        // controls, the back key or the result dialogs.
        confirmDialog.setCanceledOnTouchOutside(false);

        TextView titleTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_redeemTitle"));
        Xlate.setTextAndContentDescription(titleTv, "solberen.soda.confirmredeem.title", getActivity());

        TextView currentPointsDescTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvCurrentPointsDesc"));
        Xlate.setTextAndContentDescription(currentPointsDescTv, "solberen.soda.confirmredeem.currentpoints", getActivity());

        TextView costDescTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvCostDesc"));
        Xlate.setTextAndContentDescription(costDescTv, "solberen.soda.confirmredeem.cost", getActivity());

        TextView balanceDescTv = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvBalanceDesc"));
        Xlate.setTextAndContentDescription(balanceDescTv, "solberen.soda.confirmredeem.balance", getActivity());
        
        final TextView tvCost = (TextView)confirmView.findViewById(KR.get("id/solberen_soda_tvCost"));
        final TextView tvBalance = (TextView)confirmView.findViewById(KR.get("id/solberen_soda_tvBalance"));
        final TextView tvCurrentPoints = (TextView)confirmView.findViewById(KR.get("id/solberen_soda_tvCurrentPoints"));
        final TextView tvItemTitle = (TextView)confirmView.findViewById(KR.get("id/solberen_soda_tvItemTitle"));
        final ImageView icon = (ImageView)confirmView.findViewById(KR.get("id/solberen_soda_imageView1"));

        // The placeholder is shown until the icon loads, and fit() scales the image to the
        // ImageView's size.
        Picasso.with(getActivity())
                .load(item.getIcon())
                .placeholder(KR.get("drawable/solberen_soda_redeem_item_placeholder"))
                .fit()
                .into(icon);

        tvItemTitle.setText(item.getTitle());
        tvItemTitle.setContentDescription(tvItemTitle.getText());

        // get fresh loyalty info (network request)
        try {
            // The request is asynchronous, so the points, cost and balance views keep their layout
            // text until onSuccess runs; an error there is only logged.
            WSKE.getLoyaltyInformation(getActivity(), SolberenSession.getSettings(), 0L, false,
                new WSKECallback<LoyaltyInformationResource>() {
                    public void onSuccess(LoyaltyInformationResource resource) {

                        // A null resource or null points leaves all three views unchanged; the
                        // balance view is then left as set by the layout.
                        if (resource != null && resource.getPoints() != null) {
                            int currentPoints = resource.getPoints();

                            tvCurrentPoints.setText(Integer.toString(currentPoints));
                            tvCurrentPoints.setContentDescription(tvCurrentPoints.getText());

                            // The cost is shown negated; for example, with a cost of 500 and 1200
                            // points, the cost view shows "-500" and the balance view shows "700".
                            tvCost.setText(Integer.toString(item.getCost() * -1));
                            tvCost.setContentDescription(tvCost.getText());

                            // This balance text is what setupRedeemConfirmation later copies into
                            // the activity's points view on success.
                            tvBalance.setText(Integer.toString(currentPoints - item.getCost()));
                            tvBalance.setContentDescription(tvBalance.getText());
                        }
                    }
                    public void onError(String message, Throwable cause, int code) {
                        Log.e(TAG, "WSKE.getLoyaltyInformation Callback error: " + message);
                    }
                },  SolberenSession.getPlayerId() );
        } catch (SolberenException e) {
            // If the request cannot be started, the dialog still opens, only without fresh point
            // values.
            Log.e(TAG, e.getMessage());
        }
            
        btnClose = (ImageButton)confirmView.findViewById(KR.get("id/solberen_soda_imageButton1"));
        // Both dismissal controls send a ConfirmItem event with their own label and then dismiss
        // the dialog.
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) { 
                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_CONFIRM_ITEM, Analytics.LABEL_CLOSEX, getActivity());
                confirmDialog.dismiss();
            }
        });
        containerNoThanks = (LinearLayout)confirmView.findViewById(KR.get("id/solberen_soda_noThanksContainer"));
        containerNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW, Analytics.ACTION_CONFIRM_ITEM, Analytics.LABEL_BACK, getActivity());
                confirmDialog.dismiss();
            }
        });
        progress = (ProgressBar)confirmView.findViewById(KR.get("id/solberen_soda_progress"));

        btnSubmit = (Button) confirmView.findViewById(KR.get("id/solberen_soda_btnSubmit"));

        Xlate.setTextAndContentDescription(btnSubmit, "solberen.soda.confirmredeem.submit", getActivity());
        tvNoThanks = (TextView) confirmView.findViewById(KR.get("id/solberen_soda_tvNoThanks"));
        Xlate.setTextAndContentDescription(tvNoThanks, "solberen.soda.confirmredeem.nothanks", getActivity());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW,
                    Analytics.ACTION_CONFIRM_ITEM, Analytics.LABEL_SUBMIT, getActivity());
                // The dialog is locked before the request is sent, so the player cannot submit
                // twice or close the dialog while the request is in progress.
                lockConfirmDialog();
                
                LoyaltyRedemptionInput request = new LoyaltyRedemptionInput();

                // The nonce is the current milliseconds followed by a random number from 0 to 999,
                // joined as text; for example, 123456 and 42 give "12345642".
                request.setNonce(System.currentTimeMillis() + String.valueOf(new Random().nextInt(1000)));
                request.setProductId(item.getProductId());
                // A missing reward payload is sent as an empty string rather than null.
                String developerPayload = SolberenSession.getRewardPayload();
                if (developerPayload == null) {
                    developerPayload = "";
                }
                request.setDeveloperPayload(developerPayload);

                try {
                    WSKE.createLoyaltyRedemption(getActivity(), SolberenSession.getSettings(), false,

                            new WSKECallback<List<LoyaltyRedemptionReceipt>> () {

                                @Override
                                public void onSuccess(List<LoyaltyRedemptionReceipt> resourceList) {

                                    // Only a non-empty list is handled here, and only its first
                                    // receipt is passed to doOnReward.
                                    if (resourceList != null && !resourceList.isEmpty()) {
                                        LoyaltyRedemptionReceipt resource = resourceList.get(0);
                                        SolberenSession.doOnReward(resource);
                                        // For this event, the app label is sent as the action and
                                        // the product id as the label.
                                        Analytics.sendEvent(Analytics.CATEGORY_REDEEMABLES,
                                                Analytics.getAppLabel(getActivity()), item.getProductId(), getActivity());
                                        //Redemption completed successfully
                                        setupRedeemConfirmation(v, DialogConfirmationResult.SUCCESS);
                                        // The dismiss comes after setupRedeemConfirmation, because
                                        // that method reads the balance text from this dialog's
                                        // views.
                                        confirmDialog.dismiss();
                                    }
                                }

                                // This Callback is used by WSKE to relay success and errors back
                                @Override
                                public void onError(String message, Throwable cause, int code) {
                                    Log.e(TAG, "WSKE.createLoyaltyRedemption Callback error: " + message);

                                    // when the auth token is not valid ask the player to log in again, a limited number of times
                                    if (redeemRetryCount <= REDEEM_RETRY_COUNT_MAX && code == Auth.TOKEN_NOT_VALID) {
                                        redeemRetryCount++;
                                        // setupLogin opens a LoginFragment; the confirm dialog
                                        // stays locked while it is shown.
                                        setupLogin(v);
                                    } else {
                                        // Any error code other than an invalid token, or an
                                        // invalid token once the retries are used up, shows the
                                        // failure dialog.
                                        Log.d(TAG, "errorCode: " + code + "errorMessage: " + message);
                                        setupRedeemConfirmation(v, DialogConfirmationResult.FAILURE);
                                    }
                                }

                            }, SolberenSession.getPlayerId(), request);
                } catch (SolberenException solberenException) {
                    Log.e(TAG, solberenException.getMessage());
                    // No request was sent: unlock and show the failure, as for a refused one.
                    setupRedeemConfirmation(v, DialogConfirmationResult.FAILURE);
                }
            }
        });

        return confirmDialog;
	}
    
    /**
     * Returns the dialog built in onCreateDialog, so callers get the same instance that the
     * handlers dismiss and lock.
     */
    @Override
    public Dialog getDialog() {
        return confirmDialog;
    } 
    private void setupLogin(View v) {
        // The view argument is not used; the login screen is shown through the activity's support
        // fragment manager under LoginFragment.TAG.
        final LoginFragment loginFragment = new LoginFragment();
        loginFragment.show(getActivity().getSupportFragmentManager(), LoginFragment.TAG);
    }
    
    private void setupMarketingEmailSuccessCombo(View v) {
        MarketingEmailDialogFragment combo = 
            new MarketingEmailDialogFragment(true);
        combo.show(getActivity().getSupportFragmentManager(), MarketingEmailDialogFragment.TAG);
    }
    /**
     * Shows the result of a redemption. The view v is used only to find the confirm dialog's
     * balance view through its root view.
     */
    private void setupRedeemConfirmation(View v, DialogConfirmationResult result) {
        Log.d(TAG, "setupRedeemConfirmation");
        
        final View popupView = v;
        final Activity activity = getActivity();
        // When the fragment has no activity, no result dialog is shown and the event is only
        // logged.
        if (activity != null) {
            
            if(result == DialogConfirmationResult.SUCCESS) {
                // If the loyalty request never succeeded, the balance view still has its layout
                // text; when that text is empty, the points view is neither updated nor reloaded.
                TextView tvBalance = (TextView) popupView.getRootView().findViewById(KR.get("id/solberen_soda_tvBalance"));
                if(tvBalance != null) {
                    String newPts= tvBalance.getText().toString();
                    if(!newPts.isEmpty()) {
                        // The activity must contain solberen_soda_tvPoints; the result is used
                        // without a null check.
                        TextView myView = (TextView)activity.findViewById(KR.get("id/solberen_soda_tvPoints"));
                        myView.setText(newPts);
                        try {
                            // After the shown points are updated, the loyalty information is
                            // loaded again from the server.
                            RewardsFragment.loadLoyaltyInformation(SolberenSession.getSodaActivity(), 0L);
                        } catch (SolberenException solberenException) {
                            Log.e(TAG, "Error Loading redeemables: " + solberenException);
                        }
                    }
                }
                // shouldShow chooses between the marketing-email dialog and the plain success
                // dialog, so only one of them appears.
                if (MarketingEmailDialogFragment.shouldShow(activity, true)) {
                    setupMarketingEmailSuccessCombo(popupView);
                } else {

                    View dialogContent =
                            DialogBuilder.getDialog(Xlate.getTranslation("solberen.soda.redeem.successtitle", activity),
                                  Xlate.getTranslation("solberen.soda.redeem.successmessage", activity),
                                  DialogBuilder.DialogType.SUCCESS, activity);
                    Analytics.setViewOnClickTracker(dialogContent, REDEEM_SUCCESS, activity);
                    AlertDialog.Builder successDialogBuilder = DialogBuilder.getDialogBuilder(
                            dialogContent, activity);
                    successDialogBuilder.setNeutralButton(
                            Xlate.getTranslation("solberen.soda.redeem.successclose", activity),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW,
                                            Analytics.ACTION_REDEMPTION_SUCCESS, Analytics.LABEL_OK, getActivity());

                                    dialog.dismiss();
                                }
                            });
                    successDialogBuilder.show();
                }        
            } else if (result == DialogConfirmationResult.FAILURE) {
                // Unlocking the dialog first lets the player close it or submit again once the
                // failure dialog is gone.
                unlockConfirmDialog();
                View dialogContent = DialogBuilder.getDialog(
                        Xlate.getTranslation("solberen.soda.redeem.failuretitle", activity),
                        Xlate.getTranslation("solberen.soda.redeem.failuremessage", activity),
                        DialogBuilder.DialogType.ERROR, activity);
                Analytics.setViewOnClickTracker(dialogContent, REDEEM_FAILURE, activity);
                AlertDialog.Builder failureDialogBuilder = DialogBuilder.getDialogBuilder(
                        dialogContent, activity);
                failureDialogBuilder.setNegativeButton(
                        Xlate.getTranslation("solberen.soda.redeem.failurecancel", activity),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW,
                                        Analytics.ACTION_REDEMPTION_FAIL, Analytics.LABEL_CANCEL, getActivity());
                                // Cancel closes the confirm dialog as well, which ends the redeem
                                // flow.
                                confirmDialog.dismiss();
                            }
                        });
                failureDialogBuilder.setPositiveButton(
                        
                        Xlate.getTranslation("solberen.soda.redeem.failureretry", activity),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.sendEvent(Analytics.CATEGORY_REDEEM_FLOW,
                                        Analytics.ACTION_REDEMPTION_FAIL, Analytics.LABEL_RETRY, getActivity());
                                // Retry closes only the failure dialog, leaving the unlocked
                                // confirm dialog ready for another submit.
                                dialog.dismiss();
                            }
                        });
                failureDialogBuilder.show();
            } else {
                // With two enum values, this branch is reached only when result is null.
                Log.w(TAG, "Some unknown result occurred: " + result);
            }
            
        } else {
            Log.e(TAG, "setupRedeemConfirmation(): activity is null; did screen rotate?");
        }
    }
    
    /**
     * Every field used here is set in onCreateDialog, so this must not run before the dialog has
     * been created.
     */
    private void lockConfirmDialog() {

        // The dialog is made non-cancelable, so the back key cannot dismiss it while a request is
        // in progress.
        confirmDialog.setCancelable(false);

        btnClose.setVisibility(View.GONE);
        btnSubmit.setTypeface(null, Typeface.NORMAL);
        btnSubmit.setEnabled(false);
        containerNoThanks.setVisibility(View.GONE);
        
        progress.setVisibility(View.VISIBLE);     
    }
    
    void unlockConfirmDialog() {
        // Reverses every step of lockConfirmDialog; it is called when a redemption fails.
        confirmDialog.setCancelable(true);

        btnClose.setVisibility(View.VISIBLE);
        btnSubmit.setTypeface(null, Typeface.BOLD);
        btnSubmit.setEnabled(true);
        containerNoThanks.setVisibility(View.VISIBLE);

        progress.setVisibility(View.GONE);

    }
    /**
     * Runs the submit handler through performClick, with the same analytics event, lock and
     * redemption request as a real tap.
     */
    void clickRedeemButton() {
        // confirmView is null until the dialog has been created
        if (confirmView != null) {
            // The submit button is looked up again from confirmView, which keeps btnSubmit tied to
            // the current view.
            btnSubmit = (Button) confirmView.findViewById(KR.get("id/solberen_soda_btnSubmit"));
        }
        if (btnSubmit != null)
        btnSubmit.performClick();
    }
    /**
     * Sets the count back to zero, so a later invalid-token error can open login again, up to
     * three times.
     */
    void resetRedeemRetryCount() {
        redeemRetryCount = 0;
    }

}
