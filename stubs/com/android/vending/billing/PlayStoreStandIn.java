// Stand-in for the Play Store's in-app billing service: an in-memory store, bound by tests in place
// of the real service, for running the plug-in without the real service. It answers unpaid (the
// user cancels) unless the test itself calls setPaid(true).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned purchases by purchase token. */
    private final Map<String, JSONObject> owned = new HashMap<>();
    /** The buy request shown on the "purchase screen", answered by purchaseResult(). */
    private String[] shown; // packageName, sku, developerPayload
    private boolean paid;

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    /** Test-only: whether the user pays on the purchase screen. Nothing else sets it. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Whether the store holds an unconsumed purchase of this product. */
    public synchronized boolean owns(String productId) {
        return owned(null, productId);
    }

    /**
     * The data the purchase screen of the last buy intent hands back to onActivityResult:
     * RESPONSE_CODE 1 (cancelled) unless setPaid(true); then the purchase is owned and the data
     * carries RESPONSE_CODE 0, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
     */
    public synchronized Intent purchaseResult() throws JSONException {
        if (shown == null) {
            throw new IllegalStateException("No buy intent is waiting for a result");
        }
        String[] request = shown;
        shown = null;
        Intent result = new Intent();
        if (!paid) {
            return result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", request[0])
                .put("productId", request[1])
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", request[2] == null ? "" : request[2])
                .put("purchaseToken", token);
        owned.put(token, purchase);
        String data = purchase.toString();
        // The real store gives a Base64 RSA signature of the data, whereas this hex hash code is
        // no signature.
        return result.putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Integer.toHexString(data.hashCode()));
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        // The real service also sells type "subs", but here every type except "inapp" answers
        // BILLING_UNAVAILABLE.
        int code = apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        if (code == RESULT_OK && owned(packageName, sku)) {
            code = RESULT_ITEM_ALREADY_OWNED;
        }
        answer.putInt("RESPONSE_CODE", code);
        if (code != RESULT_OK) {
            return answer;
        }
        shown = new String[] {packageName, sku, developerPayload};
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        JSONObject purchase = purchaseToken == null ? null : owned.get(purchaseToken);
        if (purchase == null || !purchase.optString("packageName").equals(packageName)) {
            return RESULT_ITEM_NOT_OWNED;
        }
        owned.remove(purchaseToken);
        return RESULT_OK;
    }

    private boolean owned(String packageName, String sku) {
        for (JSONObject purchase : owned.values()) {
            if ((packageName == null || purchase.optString("packageName").equals(packageName))
                    && purchase.optString("productId").equals(sku)) {
                return true;
            }
        }
        return false;
    }
}
