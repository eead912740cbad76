package com.solberen.soda;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The rewards screen. It registers itself with the session while it exists. The screen itself
 * (points, items, maintenance view, account connections) is not written yet.
 */
public class SodaActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolberenSession.setSodaActivity(this);
    }

    @Override
    protected void onDestroy() {
        SolberenSession.setSodaActivity(null);
        super.onDestroy();
    }

    /** Shows the maintenance view when MAINTENANCE_MODE is on; not written yet. */
    public void checkMaintenanceMode() {
    }

    /** Shows one connection fragment per network; not written yet. */
    public void replaceConnectionFragments() {
    }
}
