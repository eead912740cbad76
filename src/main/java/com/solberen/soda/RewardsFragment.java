/*
 * The fragment inflates its layout and, once its activity exists, starts a loyalty-information
 * load with no delay. The load method is static and works only from an Activity: it finds the
 * points view by id in the activity and this fragment by TAG in the support fragment manager, so
 * it can run from anywhere the activity is at hand. Its callback sets the points and, when the
 * fragment is attached with a view, rebuilds one row per item. Each row's click shows a
 * ConfirmRedeemFragment with that item under the argument key "item".
 */
package com.solberen.soda;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberen.soda.models.RedeemItem;
import com.solberen.soda.wske.WSKE;
import com.solberen.soda.wske.WSKECallback;
import com.solberen.wske.model.LoyaltyInformationResource;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The rewards screen's list of items from the loyalty information (icon, title, cost); a tap opens
 * ConfirmRedeemFragment with the item.
 */
public class RewardsFragment extends TrackedFragment {
    public static final String TAG = RewardsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(KR.get("layout/solberen_soda_rewards"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A delay of 0 asks for an immediate load. A SolberenException thrown while starting
            // the request is only logged, and the screen keeps what the layout shows.
            loadLoyaltyInformation(getActivity(), 0L);
        } catch (SolberenException e) {
            Log.e(TAG, "Could not load loyalty information: " + e.getMessage());
        }
    }

    /**
     * Refreshes the points (solberen_soda_tvPoints) and the items the activity shows, after the
     * delay; failures are only logged.
     */
    public static void loadLoyaltyInformation(final Activity activity, long delayMillis) throws SolberenException {
        WSKE.getLoyaltyInformation(activity, SolberenSession.getSettings(), delayMillis, false,
                new WSKECallback<LoyaltyInformationResource>() {
                    @Override
                    public void onSuccess(LoyaltyInformationResource resource) {
                        // The view is found through the activity, not the fragment, so the points
                        // update whenever the activity holds that view, even while the rewards
                        // fragment is not shown.
                        TextView tvPoints = (TextView) activity.findViewById(KR.get("id/solberen_soda_tvPoints"));
                        // A null resource or a missing points view ends the callback, and then the
                        // item list is not updated either.
                        if (resource == null || tvPoints == null) {
                            return;
                        }
                        // Null points leave the previous text in place while the items below are
                        // still refreshed.
                        if (resource.getPoints() != null) {
                            tvPoints.setText(Integer.toString(resource.getPoints()));
                            // The content description copies the shown number, so screen readers
                            // read the same value.
                            tvPoints.setContentDescription(tvPoints.getText());
                        }
                        // The cast expects a support FragmentActivity, and the lookup finds this
                        // fragment only if it was added under RewardsFragment.TAG.
                        RewardsFragment rewards = (RewardsFragment) ((FragmentActivity) activity)
                                .getSupportFragmentManager().findFragmentByTag(TAG);
                        // getView() is null before onCreateView and after the view is destroyed,
                        // and showItems needs the view to find the list.
                        if (rewards != null && rewards.getView() != null && resource.getItems() != null) {
                            rewards.showItems(resource.getItems());
                        }
                    }

                    @Override
                    public void onError(String message, Throwable cause, int code) {
                        Log.e(TAG, "WSKE.getLoyaltyInformation Callback error: " + message);
                    }
                }, SolberenSession.getPlayerId());
    }

    private void showItems(List<RedeemItem> items) {
        LinearLayout list = (LinearLayout) getView().findViewById(KR.get("id/solberen_soda_items"));
        // The list is cleared first, so each load replaces the rows instead of appending to them,
        // and an empty item list leaves it empty.
        list.removeAllViews();
        for (final RedeemItem item : items) {
            // The list is passed as parent only for layout params, with attachToRoot false, so the
            // row joins the list only at addView.
            View row = getActivity().getLayoutInflater().inflate(KR.get("layout/solberen_soda_redeem_item"), list, false);
            TextView title = (TextView) row.findViewById(KR.get("id/solberen_soda_itemTitle"));
            title.setText(item.getTitle());
            title.setContentDescription(item.getTitle());
            TextView cost = (TextView) row.findViewById(KR.get("id/solberen_soda_itemCost"));
            cost.setText(Integer.toString(item.getCost()));
            cost.setContentDescription(cost.getText());
            // Picasso loads the icon in the background and shows the placeholder until it arrives.
            // fit() scales the image to the size of the ImageView.
            Picasso.with(getActivity())
                    .load(item.getIcon())
                    .placeholder(KR.get("drawable/solberen_soda_redeem_item_placeholder"))
                    .fit()
                    .into((ImageView) row.findViewById(KR.get("id/solberen_soda_itemIcon")));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // The item travels as a Serializable extra, so RedeemItem must stay
                    // serializable for the confirm screen to receive it.
                    args.putSerializable("item", item);
                    ConfirmRedeemFragment confirm = new ConfirmRedeemFragment();
                    confirm.setArguments(args);
                    // The tag must stay ConfirmRedeemFragment.TAG, because LoginFragment finds the
                    // confirm dialog by that tag to retry or unlock it.
                    confirm.show(getFragmentManager(), ConfirmRedeemFragment.TAG);
                }
            });
            list.addView(row);
        }
    }
}
