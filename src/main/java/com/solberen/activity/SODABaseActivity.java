/*
 * Layers the SODA helper onto BaseActivity: each overridden callback runs BaseActivity's handling
 * first, so the player and managers react before SolberenSODAActivityHelper does.
 */
package com.solberen.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solberen.lab.gcm.KCommonUtilities;
import com.solberen.soda.unity.SolberenSODAActivityHelper;

/**
 * SODA Activity abstract layer.
 *
 */
public class SODABaseActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The notification class is set only after BaseActivity.onCreate, so postInit's
        // notification manager setup has already run by then.
        KCommonUtilities.NOTIFICATION_CLASS = SODABaseActivity.class;
        SolberenSODAActivityHelper.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
        SolberenSODAActivityHelper.onResume(this);
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        SolberenSODAActivityHelper.onPause(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        SolberenSODAActivityHelper.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SolberenSODAActivityHelper.onActivityResult(this, requestCode, resultCode, data);
    }
}
