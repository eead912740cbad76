/*
 * Tests KPayment's purchase flow against a PlayStoreStandIn bound as the in-app billing service.
 * bindStore registers it for the billing bind intent; startGame then builds a BaseActivity and
 * idles the main looper. A purchase launches an intent sender with request code 1001, and the test
 * returns the store's result through callOnActivityResult. What KPayment reports to the game is
 * read from the last log message under the "Unity" tag.
 */
package com.solberen.lab.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreStandIn;
import com.solberen.activity.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KPaymentTest {

    private static String lastGameMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Null when nothing was logged; the callers then fail on the null message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Must run before startGame: the second test shows a game started without it reports the
     * service as not connected.
     */
    private static PlayStoreStandIn bindStore() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStoreStandIn store = new PlayStoreStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "billing"), store);
        return store;
    }

    private static ShadowActivity startGame() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity);
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() throws Exception {
        PlayStoreStandIn store = bindStore();
        ShadowActivity game = startGame();
        store.setPaid(true);

        KPayment.purchase("gems_100", "payload-5");
        // A purchase is started as an intent sender with request code 1001, the code the results
        // are returned under.
        assertEquals(1001, game.getLastIntentSenderRequest().requestCode);
        Intent paid = store.purchaseResult();
        // The product is owned once the store returns the result and no longer owned after
        // RESULT_OK is handled, so handling it consumes the product.
        assertTrue(store.owns("gems_100"));
        game.callOnActivityResult(1001, Activity.RESULT_OK, paid);

        assertFalse(store.owns("gems_100"));
        String msg = lastGameMessage();
        String head = "lab.KPayment.finishTransaction: ";
        assertTrue(msg, msg.startsWith(head));
        // The transaction JSON is checked against the result intent's purchase data and signature
        // extras, and carries no error_string on success.
        JSONObject transaction = new JSONObject(msg.substring(head.length()));
        JSONObject purchase = new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA"));
        assertEquals("gems_100", transaction.getString("productIdentifier"));
        assertEquals(purchase.getString("orderId"), transaction.getString("transactionIdentifier"));
        assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), transaction.getString("dataSignature"));
        assertFalse(transaction.has("error_string"));
    }

    @Test
    public void failedPurchasesBuyNothing() throws Exception {
        ShadowActivity game = startGame();
        KPayment.purchase("gems_6", "payload-6");
        // With no bound service nothing is launched and the failure goes to the game as an error
        // message.
        assertNull(game.getLastIntentSenderRequest());
        assertEquals("lab.KPayment.productPurchaseFailedError: billing service not connected", lastGameMessage());

        PlayStoreStandIn store = bindStore();
        game = startGame();
        KPayment.purchase("gems_7", "payload-7");
        // RESULT_CANCELED with data reports quantity 1 and error_string "error", and nothing stays
        // owned.
        game.callOnActivityResult(1001, Activity.RESULT_CANCELED, store.purchaseResult());
        assertEquals("lab.KPayment.productPurchaseFailed: {\"quantity\":1,\"error_string\":\"error\"}",
            lastGameMessage());
        assertFalse(store.owns("gems_7"));

        game.callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        // With null data the error message says so instead.
        assertEquals("lab.KPayment.productPurchaseFailedError: null data", lastGameMessage());
    }
}
