package com.solberen.lab.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.solberen.lab.core.UnityTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play in-app billing (v3) for Unity: purchase() opens the Play Store purchase screen, the
 * activity's onActivityResult (request 1001) hands the result to finishTransaction(), which consumes
 * the purchase and tells the Unity object "lab.KPayment".
 */
public class KPayment
{
    private static final String TAG = "KPayment";
    private static final String UNITY_OBJECT = "lab.KPayment";
    /**
     * The billing API version passed with every call.
     */
    private static final int API_VERSION = 3;
    /**
     * Every buy intent is for a managed in-app item.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /** The request code BaseActivity.onActivityResult treats as the purchase flow. */
    public static final int PURCHASE_REQUEST_CODE = 1001;

    /** The connection the activity binds the billing service with, and unbinds in onDestroy. */
    public static ServiceConnection mServiceConn;
    /**
     * volatile so that calls on other threads see the latest binding. Each use reads it once into
     * a local.
     */
    private static volatile IInAppBillingService mService;

    public static ServiceConnection startConnection()
    {
        // Each call replaces mServiceConn. The activity must unbind the same connection it bound.
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // null when the binder is not a billing service (for example no Play Store)
                mService = IInAppBillingService.Stub.asInterface(service);
                Log.i(TAG, "billing service connected: " + (mService != null));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
                Log.i(TAG, "billing service disconnected");
            }
        };
        return mServiceConn;
    }

    /**
     * Called by game scripts: asks the billing service for a buy intent and starts the purchase
     * screen; its result comes back to the activity's onActivityResult with request 1001.
     */
    public static void purchase(String productId, String developerPayload)
    {
        // Read once, so a disconnect between the check and the call cannot turn it null here.
        IInAppBillingService service = mService;
        Activity activity = UnityTool.getActivity();
        if (service == null)
        {
            purchaseError("billing service not connected");
            return;
        }
        if (activity == null)
        {
            purchaseError("no activity");
            return;
        }
        try
        {
            Bundle buyIntentBundle = service.getBuyIntent(
                API_VERSION, activity.getPackageName(), productId, ITEM_TYPE_INAPP, developerPayload);
            int response = getResponseCode(buyIntentBundle);
            // Any code other than 0 (OK) fails the purchase. A bundle without a code counts as 0.
            if (response != 0)
            {
                purchaseError("response code " + response);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null)
            {
                purchaseError("no buy intent");
                return;
            }
            // The empty fill-in intent and zero flags leave the Play Store's intent as it was
            // built.
            activity.startIntentSenderForResult(
                pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        }
        catch (Exception e)
        {
            // Covers a dead service binder and an intent that can no longer be sent.
            Log.e(TAG, "purchase failed", e);
            purchaseError(e.toString());
        }
    }

    /** Consumes a bought item and reports the transaction to Unity. */
    public static void finishTransaction(String purchaseData, String signature)
    {
        String error;
        try
        {
            // Parsed first, so a null purchaseData or a missing productId fails before anything is
            // consumed.
            KPayTransaction transaction = parseTransaction(purchaseData, signature);
            JSONObject json = new JSONObject(purchaseData);
            IInAppBillingService service = mService;
            if (service == null)
            {
                error = "billing service not connected";
            }
            else
            {
                // A missing purchaseToken throws JSONException before the consume call and is
                // reported as bad data.
                int response = service.consumePurchase(
                    API_VERSION, json.optString("packageName"), json.getString("purchaseToken"));
                if (response == 0)
                {
                    // Success is reported only after the consume call returned 0.
                    UnityTool.UnitySendMessage(UNITY_OBJECT, "finishTransaction", transaction.toJsonString());
                    return;
                }
                error = "consume failed, response code " + response;
            }
        }
        catch (JSONException e)
        {
            error = "bad purchase data: " + e.getMessage();
        }
        catch (Exception e)
        {
            Log.e(TAG, "finishTransaction failed", e);
            error = e.toString();
        }
        // Every failure path ends in this one report. Success returns above.
        UnityTool.UnitySendMessage(UNITY_OBJECT, "productPurchaseFailed",
            jsonStringTransaction(purchaseData, signature, error));
    }

    /**
     * A transaction JSON carrying an error; when purchaseData is null or not JSON only the error and
     * the raw data are set.
     */
    public static String jsonStringTransaction(String purchaseData, String signature, String error)
    {
        KPayTransaction transaction;
        try
        {
            transaction = parseTransaction(purchaseData, signature);
        }
        catch (JSONException e)
        {
            transaction = new KPayTransaction();
            transaction.purchaseData = purchaseData;
        }
        return transaction.setErrorString(error).toJsonString();
    }

    private static KPayTransaction parseTransaction(String purchaseData, String signature) throws JSONException
    {
        if (purchaseData == null)
        {
            throw new JSONException("no purchase data");
        }
        JSONObject json = new JSONObject(purchaseData);
        KPayTransaction transaction = new KPayTransaction();
        // A missing orderId stays null. A missing productId fails the parse.
        transaction.transactionIdentifier = json.optString("orderId", null);
        transaction.productIdentifier = json.getString("productId");
        transaction.purchaseData = purchaseData;
        transaction.dataSignature = signature;
        return transaction;
    }

    // The Play Store answers RESPONSE_CODE as an int or a long; none means OK.
    private static int getResponseCode(Bundle bundle)
    {
        if (bundle == null)
        {
            // No bundle at all counts as an error, -1.
            return -1;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null)
        {
            return 0;
        }
        // A value of any other type counts as an error, -1.
        return code instanceof Number ? ((Number) code).intValue() : -1;
    }

    private static void purchaseError(String reason)
    {
        Log.w(TAG, "purchase failed: " + reason);
        // A different Unity method from finishTransaction's failure, and it carries only the
        // reason, not transaction JSON.
        UnityTool.UnitySendMessage(UNITY_OBJECT, "productPurchaseFailedError", reason);
    }
}
