package com.solberen.soda;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;

import com.solberen.soda.auth.AuthSource;

/**
 * The rewards screen, opened over the game: the player's points, the RewardsFragment with the
 * items, one SettingsConnectFragment per network, and buttons opening the how-it-works and support
 * dialogs; a maintenance text instead while MAINTENANCE_MODE is on. A first-time player
 * (REWARDS_FTE) gets the first-time how-it-works dialog. It registers itself with the session
 * while it exists.
 */
public class SodaActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else; onDestroy passes null, so the session holds this screen
        // only while it exists.
        SolberenSession.setSodaActivity(this);
        setContentView(KR.get("layout/solberen_soda_activity"));
        Xlate.setTextAndContentDescription(findViewById(android.R.id.content), new Pair[]{
                new Pair<Integer, String>(KR.get("id/solberen_soda_tvPointsDesc"), "solberen.soda.rewards.points"),
                new Pair<Integer, String>(KR.get("id/solberen_soda_btnHowItWorks"), "solberen.soda.rewards.howitworks"),
                new Pair<Integer, String>(KR.get("id/solberen_soda_btnSupport"), "solberen.soda.rewards.support"),
                new Pair<Integer, String>(KR.get("id/solberen_soda_maintenance"), "solberen.soda.maintenance.text"),}, this);

        findViewById(KR.get("id/solberen_soda_btnHowItWorks")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HowItWorksDialog(SodaActivity.this, false);
            }
        });
        findViewById(KR.get("id/solberen_soda_btnSupport")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SupportDialogFragment().show(getSupportFragmentManager(), SupportDialogFragment.class.getSimpleName());
            }
        });

        // Only on a fresh start: after a recreation the fragment manager restores the fragments it
        // had, and adding them again would stack a second RewardsFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(KR.get("id/solberen_soda_rewards"), new RewardsFragment(), RewardsFragment.TAG).commit();
            replaceConnectionFragments();
        }
        // Not guarded by savedInstanceState, so a recreation while the flag is on opens the
        // first-time dialog again.
        if (FeatureConfig.isEnabled(FeatureConfig.Feature.REWARDS_FTE)) {
            new HowItWorksDialog(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on resume rather than on create, so a flag that changed while the screen was in
        // the background takes effect when it comes back.
        checkMaintenanceMode();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so session lookups made from here on throw SolberenException rather
        // than reach a screen being torn down.
        SolberenSession.setSodaActivity(null);
        HowItWorksDialog.dismissShown();
        super.onDestroy();
    }

    /** Shows the maintenance text instead of the screen while MAINTENANCE_MODE is on. */
    public void checkMaintenanceMode() {
        boolean maintenance = FeatureConfig.isEnabled(FeatureConfig.Feature.MAINTENANCE_MODE);
        findViewById(KR.get("id/solberen_soda_maintenance")).setVisibility(maintenance ? View.VISIBLE : View.GONE);
        findViewById(KR.get("id/solberen_soda_content")).setVisibility(maintenance ? View.GONE : View.VISIBLE);
    }

    /** Shows one connection fragment per network, connected or not as the session knows it. */
    public void replaceConnectionFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (AuthSource source : AuthSource.values()) {
            Bundle args = new Bundle();
            // toString() and name() give the same text here because AuthSource overrides neither.
            args.putString("source", source.toString());
            args.putBoolean("isAuthenticated", SolberenSession.isAuthenticated(source));
            SettingsConnectFragment fragment = new SettingsConnectFragment();
            fragment.setArguments(args);
            // The container id is built from the enum name, e.g. GOOGLEPLUS gives
            // id/solberen_soda_connect_googleplus, so each AuthSource needs such an id in the
            // layout; the tag is the plain name.
            transaction.replace(KR.get("id/solberen_soda_connect_" + source.name().toLowerCase()), fragment, source.name());
        }
        // Called when a sign-in ends, which may be after the screen saved its state.
        transaction.commitAllowingStateLoss();
    }
}
