/*
 * Relays Android lifecycle and result callbacks to the KBaseMgr manager bus for an activity built
 * on Unity's UnityPlayerNativeActivity, which creates the player itself. Most overrides call the
 * superclass first and then send the matching BaseConst command, so managers run after Unity's own
 * handling. Compared with BaseActivity, the only direct player call is resume in onResume, and
 * onActivityResult only notifies managers and processes no billing result.
 */
package com.solberen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.solberen.lab.ads.KADS;
import com.solberen.lab.chat.KChatMgr;
import com.solberen.lab.core.BaseConst;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.KFlags;
import com.solberen.lab.manager.KBNotificationMgr;
import com.solberen.lab.manager.KSysMgr;
import com.solberen.lab.newInput.KInputAndroid;
import com.solberen.lab.pay.KPayment;
import com.unity3d.player.UnityPlayerNativeActivity;

public class BaseUnityActivity extends UnityPlayerNativeActivity
{
    
    /**
     * No setup at construction, unlike BaseActivity, which registers with UnityTool and starts
     * Google services here.
     */
    public BaseUnityActivity()
    {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Runs after super.onCreate so that mUnityPlayer and the window are set up first; managers
        // hear CMD_onCreate last, as in BaseActivity.
        postInit();
        KBaseMgr.notifyMgr(BaseConst.CMD_onCreate, savedInstanceState);
    }
    
    /**
     * Same billing binding as BaseActivity; onDestroy unbinds it as BaseActivity does.
     */
    protected void postInit()
    {
        ServiceConnection mServiceConn = KPayment.startConnection();
        Log.i("payment", "Start payment connection" + mServiceConn.toString());
        Intent serviceIntent =
            new Intent("com.android.vending.billing.InAppBillingService.BIND");
        
        serviceIntent.setPackage("com.android.vending");
        // The explicit package on the intent is needed for the same reason as in BaseActivity:
        // bindService rejects implicit intents on Android 5.0 and later.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        
        // These calls only create the singletons before CMD_onCreate goes out; KOLAdapter is not
        // created here as it is in BaseActivity.
        KChatMgr.getInstance();
        KADS.getInstance();
        KInputAndroid.getInstance();
        
        KSysMgr.getInstance();
        
        KBNotificationMgr.getInstance().init(this);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        KBaseMgr.notifyMgr(BaseConst.CMD_onStart);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        KBaseMgr.notifyMgr(BaseConst.CMD_onRestart);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        KBaseMgr.notifyMgr(BaseConst.CMD_onStop);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check keeps unbindService from being called when KPayment holds no connection.
        if (KPayment.mServiceConn != null)
        {
            unbindService(KPayment.mServiceConn);
        }
        KBaseMgr.notifyMgr(BaseConst.CMD_onDestroy);
    }
    
    @Override
    public void onBackPressed()
    {
        // 用于定义是自动处理 返回键.
        KBaseMgr.notifyMgr(BaseConst.CMD_onBackPressed);
        
        // As in BaseActivity, a handler that sets the onBackPressed flag during CMD_onBackPressed
        // suppresses the default back action for this one press.
        if (KFlags.popV("onBackPressed") == null)
        {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Unlike BaseActivity, this method does not call setIntent.
        KBaseMgr.notifyMgr(BaseConst.CMD_onNewIntent, intent);
    }
    
    @Override
    protected void onPause()
    {
        // This method makes no player call; managers hear CMD_onPause after the superclass
        // returns.
        super.onPause();
        
        // 用于对 onPause 处理.
        KBaseMgr.notifyMgr(BaseConst.CMD_onPause);
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // mUnityPlayer is inherited from UnityPlayerNativeActivity; it is resumed after
        // super.onResume and before managers hear CMD_onResume.
        mUnityPlayer.resume();
        
        // 用于对 onResume 处理.
        KBaseMgr.notifyMgr(BaseConst.CMD_onResume);
    }
    
    // 子类可以用于 增加 处理之前的 额外代码.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only managers see the result here; the superclass is not called.
        KBaseMgr.notifyMgr(
            BaseConst.CMD_onActivityResult,
            String.valueOf(requestCode),
            String.valueOf(resultCode),
            data);
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        KBaseMgr.notifyMgr(BaseConst.CMD_onConfigurationChanged, newConfig);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // hasFocus is sent as the string "true" or "false".
        KBaseMgr.notifyMgr(BaseConst.CMD_onWindowFocusChanged, String.valueOf(hasFocus));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key only adds a log line; the event then goes to the superclass like any other
        // key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            Log.i("", "");
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }
}
