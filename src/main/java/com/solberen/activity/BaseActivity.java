/*
 * Hosts the Unity player inside a NativeActivity and relays Android lifecycle, input and result
 * callbacks both to the player and to the KBaseMgr manager bus as BaseConst commands. onCreate
 * builds the screen in a fixed sequence of overridable steps, and initUnity creates mUnityPlayer,
 * which later callbacks use, so a subclass that replaces initUnity must still set it and
 * mPlayerView. postInit binds the Play billing service and creates the feature singletons, and
 * onActivityResult closes that loop by turning results for request code 1001 into KPayment calls
 * or Unity messages.
 */
package com.solberen.activity;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evvivan.u3d.plugins.common.NPUnityPlayerActivityUtility;
import com.facebook.Session;
import com.solberen.lab.ads.KADS;
import com.solberen.lab.chat.KChatMgr;
import com.solberen.lab.core.BaseConst;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.KFlags;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.gcm.KOLAdapter;
import com.solberen.lab.googleservice.KBGoogleService;
import com.solberen.lab.manager.KBNotificationMgr;
import com.solberen.lab.manager.KSysMgr;
import com.solberen.lab.newInput.KInputAndroid;
import com.solberen.lab.pay.KPayment;
import com.unity3d.player.UnityPlayer;

public class BaseActivity extends NativeActivity
{
    /**
     * Null until onCreate has run initUnity; onPause, onResume, onDestroy, onConfigurationChanged,
     * onWindowFocusChanged and dispatchKeyEvent all dereference it.
     */
    public UnityPlayer mUnityPlayer;
    /**
     * The player's view, taken from mUnityPlayer in initUnity and set as the content view by
     * showUnityView.
     */
    protected View mPlayerView;
    
    /**
     * Runs at construction, before onCreate, so the UnityTool registration and Google service init
     * here happen before any window or player exists.
     */
    public BaseActivity()
    {
        UnityTool.setActivityWithoutUnity(this);
        KBGoogleService.getInstance().onInit();
    }
    
    /**
     * Same as the no-argument constructor, but forwards showWhat to KBGoogleService.onInit.
     */
    public BaseActivity(int showWhat)
    {
        UnityTool.setActivityWithoutUnity(this);
        KBGoogleService.getInstance().onInit(showWhat);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, which showUnityView does
        // later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Order matters: preInit runs before the player is built, postInit after its view is on
        // screen, and managers hear CMD_onCreate last.
        preInit();
        initUnity();
        showUnityView();
        postInit();
        KBaseMgr.notifyMgr(BaseConst.CMD_onCreate, savedInstanceState);
    }
    
    /**
     * Empty hook for subclasses; it runs after super.onCreate but before mUnityPlayer exists.
     */
    protected void preInit()
    {
        // nothing
    }
    
    /**
     * NativeActivity.onCreate claims the window surface for native code, and takeSurface(null)
     * releases it so the player view can draw instead; this must run before showUnityView, which
     * needs mPlayerView.
     */
    protected void initUnity()
    {
        // make sure we are using the correct call.
        getWindow().takeSurface(null);
        // making sure our theme has no title bar
        // and that its fullscreen.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        
        // A 16-bit RGB_565 surface matches the trueColor8888 = false passed to init below.
        getWindow().setFormat(PixelFormat.RGB_565);
        mUnityPlayer = new UnityPlayer(this);
        // hide_status_bar defaults to true, so fullscreen is applied unless the player settings
        // turn it off.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // gles_mode falls back to 1 when the setting is absent.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);
        mPlayerView = mUnityPlayer.getView();
        // ADJUST_PAN pans the window for the soft keyboard instead of resizing it, so the player
        // view keeps its size.
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    protected void showUnityView()
    {
        setContentView(mPlayerView);
        // Focus goes to the player view so key events reach Unity.
        mPlayerView.requestFocus();
    }
    
    /**
     * Binds the Play billing service through the connection KPayment supplies, then creates the
     * other singletons; the getInstance calls only force creation, so these objects exist before
     * managers receive CMD_onCreate.
     */
    protected void postInit()
    {
        ServiceConnection mServiceConn = KPayment.startConnection();
        Log.i("payment", "Start payment connection" + mServiceConn.toString());
        Intent serviceIntent =
            new Intent("com.android.vending.billing.InAppBillingService.BIND");
        
        // Since Android 5.0 bindService rejects implicit service intents, so the Play Store
        // package is set explicitly.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        
        KChatMgr.getInstance();
        KADS.getInstance();
        KInputAndroid.getInstance();
        
        KSysMgr.getInstance();
        
        // Unlike the other singletons, the notification manager is handed this activity.
        KBNotificationMgr.getInstance().init(this);
        
        KOLAdapter.getInstance();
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
        
        // The player is shut down last, after managers have seen CMD_onDestroy; onPause may
        // already have called quit if the activity was finishing.
        mUnityPlayer.quit();
    }
    
    @Override
    public void onBackPressed()
    {
        // 用于定义是自动处理 返回键.
        KBaseMgr.notifyMgr(BaseConst.CMD_onBackPressed);
        
        // A handler for CMD_onBackPressed can set the "onBackPressed" flag to take over the back key;
        // the flag is consumed, so the default back action is skipped only once.
        if (KFlags.popV("onBackPressed") == null)
        {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, which onResume later hands to
        // NPUnityPlayerActivityUtility.
        setIntent(intent);
        KBaseMgr.notifyMgr(BaseConst.CMD_onNewIntent, intent);
        NPUnityPlayerActivityUtility.onNewIntent(intent);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // The player is paused before managers hear CMD_onPause.
        mUnityPlayer.pause();
        
        // 用于对 onPause 处理.
        KBaseMgr.notifyMgr(BaseConst.CMD_onPause);
        
        // When finishing, the player quits here during pause rather than waiting for onDestroy.
        if (isFinishing())
        {
            Log.i("KLAB", " TEST === unityPlyaer Quit");
            mUnityPlayer.quit();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // The player resumes before managers hear CMD_onResume, mirroring onPause.
        mUnityPlayer.resume();
        
        // 用于对 onResume 处理.
        KBaseMgr.notifyMgr(BaseConst.CMD_onResume);
        NPUnityPlayerActivityUtility.onResume(getIntent());
        
        // Each time the activity returns to the foreground, posted notifications are cleared.
        KBNotificationMgr.getInstance().clearAllNotification();
    }
    
    // 子类可以用于 增加 处理之前的 额外代码.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Managers get the codes as strings first, then the Facebook session and
        // NPUnityPlayerActivityUtility get the raw result, and only then is a billing result
        // handled.
        KBaseMgr.notifyMgr(
            BaseConst.CMD_onActivityResult,
            String.valueOf(requestCode),
            String.valueOf(resultCode),
            data);
        // getActiveSession is null when no Facebook session is open, so the result is passed on
        // only if one is.
        Session session = Session.getActiveSession();
        if (session != null)
        {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
        NPUnityPlayerActivityUtility.onActivityResult(requestCode, resultCode, data);
        
        // Results for request code 1001 are read as Play billing purchase results; any other code
        // ends after the forwarding above.
        if (requestCode == 1001)
        {
            if (data == null)
            {
                // With no data there is no response code or purchase to report, so Unity's
                // lab.KPayment object gets productPurchaseFailedError.
                UnityPlayer.UnitySendMessage(
                    "lab.KPayment",
                    "productPurchaseFailedError",
                    "null data");
            }
            else if (
                data.getIntExtra("RESPONSE_CODE", 0) == 0)
            {
                // RESPONSE_CODE 0 is the billing OK result, and because 0 is also the default, an
                // intent with no RESPONSE_CODE extra is treated as a success and its purchase data
                // and signature go to finishTransaction.
                String purchaseData =
                    data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature =
                    data.getStringExtra("INAPP_DATA_SIGNATURE");
                KPayment.finishTransaction(purchaseData, dataSignature);
            }
            else
            {
                // Any other code, for example 1, sends productPurchaseFailed with the purchase
                // data and signature wrapped by jsonStringTransaction, with "error" as its third
                // argument.
                UnityPlayer
                    .UnitySendMessage(
                        "lab.KPayment",
                        "productPurchaseFailed",
                        KPayment
                            .jsonStringTransaction(
                                data
                                    .getStringExtra("INAPP_PURCHASE_DATA"),
                                data
                                    .getStringExtra("INAPP_DATA_SIGNATURE"),
                                "error"));
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The player hears of the change before the managers do.
        mUnityPlayer.configurationChanged(newConfig);
        KBaseMgr.notifyMgr(BaseConst.CMD_onConfigurationChanged, newConfig);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // hasFocus is sent as the string "true" or "false".
        KBaseMgr.notifyMgr(BaseConst.CMD_onWindowFocusChanged, String.valueOf(hasFocus));
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events, such as repeated keys or a run of characters, go straight to the
        // player, whose return value decides whether they are consumed; all other events take the
        // normal dispatch path.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.onKeyMultiple(
                event.getKeyCode(),
                event.getRepeatCount(),
                event);
        return super.dispatchKeyEvent(event);
    }
}
