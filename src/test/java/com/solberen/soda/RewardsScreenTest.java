/*
 * Runs the rewards screen end to end against a WSKEServer backend that setUp clears and fills with
 * two items, gem for 50 points and chest for 500. open sets the backend config, starts the game
 * activity, sets the player's points, waits for the first request and REWARDS_FTE, then builds
 * SodaActivity from the intent showRewards started and waits for the points to show. Most steps
 * finish asynchronously, so await idles the main looper and polls a condition. Checks read backend
 * requests, redemptions, points and networks, dialogs and fragments on screen, analytics hits, and
 * messages to the game under the "Unity" tag.
 */
package com.solberen.soda;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solberen.activity.SODABaseActivity;
import com.solberen.soda.auth.Auth;
import com.solberen.soda.auth.AuthSource;
import com.solberen.soda.unity.SolberenSODAActivityHelper;
import com.solberen.wske.server.WSKEServer;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RewardsScreenTest {
    /**
     * Account settings spliced into config JSON; tests wrap them in braces.
     */
    static final String ACCOUNTS = "\"facebookKey\":4321,\"facebookSecret\":\"fs\",\"facebookPermissions\":[\"email\"],"
            + "\"googleKey\":\"gk\",\"googleSecret\":\"gs\",\"googlePermissions\":[\"plus.login\"]";

    WSKEServer backend;
    SODABaseActivity game;
    SodaActivity soda;
    ActivityController<SodaActivity> sodaController;
    /**
     * Set by open; replaces {p} in the request strings that requests counts.
     */
    String player;

    @Before
    public void setUp() throws Exception {
        backend = WSKEServer.start(RuntimeEnvironment.getApplication());
        // Resets the backend so requests, points and redemptions from earlier tests do not carry
        // over.
        backend.clear();
        backend.addItem("gem", "Gem", "https://cdn.example.com/gem.png", 50);
        backend.addItem("chest", "Chest", "https://cdn.example.com/chest.png", 500);
        // Picasso's singleton can be set only once per process; later tests get
        // IllegalStateException, which is ignored and keeps the first instance.
        try {
            // Icons are not fetched: the placeholder stays.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("no network in tests");
                }

                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
        }
        // Login configs, logged-in users, the token and every network's authenticated flag are
        // static and changed by tests, so each is reset.
        Auth.setFacebookConfig(null);
        Auth.setGooglePlusConfig(null);
        FacebookStandIn.setLoginUser(null);
        GoogleApiClient.setDeviceAccount(null);
        SolberenSession.setAuthToken(null);
        for (AuthSource source : AuthSource.values()) SolberenSession.removeAuthenticatedNetwork(source);
    }

    /** The game starts with the config, then opens the rewards screen; waits for its points. */
    SodaActivity open(String config, int points) throws Exception {
        backend.setConfig(config);
        game = Robolectric.buildActivity(SODABaseActivity.class).setup().get();
        player = SolberenSession.getPlayerId();
        backend.setPoints(player, points);
        // One request is the game's first config fetch (later checks count two config GETs after a
        // reload).
        await(() -> backend.getRequests().size() == 1 && FeatureConfig.isEnabled(FeatureConfig.Feature.REWARDS_FTE));
        SolberenSODAActivityHelper.showRewards("payload-7");
        // Robolectric records the started activity instead of launching it, so SodaActivity is
        // built from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        sodaController = Robolectric.buildActivity(SodaActivity.class, intent).setup();
        soda = sodaController.get();
        await(() -> !text(soda.getWindow().getDecorView(), "id/solberen_soda_tvPoints").isEmpty());
        return soda;
    }

    /**
     * Idles before each check so posted callbacks run; 1500 tries at 10 ms is about 15 s plus idle
     * time before fail.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static String text(View parent, String id) {
        // A missing view or a non-TextView fails the test with an exception.
        return ((TextView) parent.findViewById(KR.get(id))).getText().toString();
    }

    static View view(Dialog dialog, String id) {
        return dialog.findViewById(KR.get(id));
    }

    static AlertDialog latest() {
        // The last AlertDialog created, which may already be dismissed; checks add isShowing where
        // that matters.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idles so work posted by the button's listener has run.
        ShadowLooper.idleMainLooper();
    }

    void click(String id) {
        soda.findViewById(KR.get(id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the item's row; the confirm dialog once it shows the points. */
    Dialog tapItem(int row) throws Exception {
        ((LinearLayout) soda.findViewById(KR.get("id/solberen_soda_items"))).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        // The balance is empty until the points arrive, hence the wait.
        Dialog confirm = fragment(ConfirmRedeemFragment.TAG).getDialog();
        await(() -> !text(confirm.getWindow().getDecorView(), "id/solberen_soda_tvBalance").isEmpty());
        return confirm;
    }

    DialogFragment fragment(String tag) {
        return (DialogFragment) soda.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static int count(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) if (item.msg.startsWith(message)) n++;
        return n;
    }

    long requests(String request) {
        // Exact match only, after putting the player id in place of {p}.
        return backend.getRequests().stream().filter(r -> r.equals(request.replace("{p}", player))).count();
    }

    @Test
    public void rewardsScreenShowsPointsItemsAndItsDialogs() throws Exception {
        open("{\"rewardsMenu\":true}", 120);
        View screen = soda.getWindow().getDecorView();
        assertEquals("120", text(screen, "id/solberen_soda_tvPoints"));
        LinearLayout items = soda.findViewById(KR.get("id/solberen_soda_items"));
        // Gem is row 0 and chest row 1, in the order they were added.
        assertEquals(2, items.getChildCount());
        assertEquals("Chest 500", text(items.getChildAt(1), "id/solberen_soda_itemTitle") + " "
                + text(items.getChildAt(1), "id/solberen_soda_itemCost"));
        ImageView icon = items.getChildAt(0).findViewById(KR.get("id/solberen_soda_itemIcon"));
        // setUp's downloader always throws, so the placeholder drawable stays.
        assertEquals(KR.get("drawable/solberen_soda_redeem_item_placeholder"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(KR.get("id/solberen_soda_maintenance")).getVisibility());

        // First-time form: OK tells the backend, then config and loyalty are loaded again.
        AlertDialog fte = latest();
        assertEquals(View.VISIBLE, view(fte, "id/solberen_soda_fte_text4").getVisibility());
        // Raised before OK so the reload after it shows on screen.
        backend.setPoints(player, 130);
        click(fte, BUTTON_POSITIVE);
        await(() -> !FeatureConfig.isEnabled(FeatureConfig.Feature.REWARDS_FTE) && text(screen, "id/solberen_soda_tvPoints").equals("130"));
        assertTrue(backend.isFirstTimeViewed(player));
        // Two config GETs: one at start and one after OK.
        assertEquals(2, requests("GET /players/{p}/config"));

        click("id/solberen_soda_btnHowItWorks");
        AlertDialog howItWorks = latest();
        assertNotSame(fte, howItWorks);
        // The how-it-works dialog uses the same layout as the first-time one but hides its fourth
        // text.
        assertEquals(View.GONE, view(howItWorks, "id/solberen_soda_fte_text4").getVisibility());

        // Support: back leaves it open; OK opens the link, cancel closes; each button is logged.
        List<Map<String, String>> hits = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).hits;
        click("id/solberen_soda_btnSupport");
        AlertDialog support = latest();
        support.onBackPressed();
        assertTrue(support.isShowing());
        click(support, BUTTON_POSITIVE);
        assertFalse(support.isShowing());
        // &ea is the event action of the newest analytics hit.
        assertEquals("Ok", hits.get(hits.size() - 1).get("&ea"));
        assertEquals("https://support.example.com/", shadowOf(soda).getNextStartedActivity().getDataString());
        click("id/solberen_soda_btnSupport");
        support = latest();
        click(support, BUTTON_NEGATIVE);
        assertFalse(support.isShowing());
        assertEquals("Cancel", hits.get(hits.size() - 1).get("&ea"));
        assertNull(shadowOf(soda).getNextStartedActivity());

        backend.setConfig("{\"maintenanceMode\":true}");
        // Refetches config; the open screen is expected to switch to maintenance and hide its
        // content.
        FeatureConfig.get();
        await(() -> screen.findViewById(KR.get("id/solberen_soda_maintenance")).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(KR.get("id/solberen_soda_content")).getVisibility());

        // Leaving the screen closes its how-it-works dialog.
        assertTrue(howItWorks.isShowing());
        sodaController.pause().stop().destroy();
        assertFalse(howItWorks.isShowing());
    }

    @Test
    public void redeemingSendsTheRewardToTheGame() throws Exception {
        open("{}", 120);
        Dialog confirm = tapItem(0);
        // Gem costs 50: current 120, cost -50, balance 70.
        assertEquals("120 -50 70", text(confirm.getWindow().getDecorView(), "id/solberen_soda_tvCurrentPoints") + " "
                + text(confirm.getWindow().getDecorView(), "id/solberen_soda_tvCost") + " "
                + text(confirm.getWindow().getDecorView(), "id/solberen_soda_tvBalance"));
        int rewards = count("SolberenSODA.OnReward: ");
        view(confirm, "id/solberen_soda_btnSubmit").performClick();
        // While submitting, the dialog is locked: submit disabled, close image hidden, not
        // cancelable.
        assertFalse(view(confirm, "id/solberen_soda_btnSubmit").isEnabled());
        assertEquals(View.GONE, view(confirm, "id/solberen_soda_imageButton1").getVisibility());
        assertFalse(shadowOf(confirm).isCancelable());

        // Success sends one more OnReward message and dismisses the confirm dialog.
        await(() -> count("SolberenSODA.OnReward: ") > rewards && !confirm.isShowing());
        JsonObject receipt = JsonParser.parseString(backend.getRedemptions().get(0)).getAsJsonObject();
        assertEquals("gem payload-7 70", receipt.get("productId").getAsString() + " "
                + receipt.get("developerPayload").getAsString() + " " + receipt.get("points").getAsInt());
        // The nonce must be 14 to 16 digits.
        assertTrue(receipt.get("nonce").getAsString().matches("\\d{14,16}"));
        assertEquals(70, backend.getPoints(player));
        assertEquals("70", text(soda.getWindow().getDecorView(), "id/solberen_soda_tvPoints"));
        assertEquals("Redeemed!", text(latest().getWindow().getDecorView(), "id/solberen_soda_dialog_successtitle"));
    }

    @Test
    public void refusedRedemptionShowsTheFailureDialog() throws Exception {
        open("{}", 120);
        Dialog confirm = tapItem(1);
        // Chest costs 500 against 120 points: 120 - 500 = -380.
        assertEquals("-380", text(confirm.getWindow().getDecorView(), "id/solberen_soda_tvBalance"));
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            // Each pass submits again; the refusal shows the failure dialog and unlocks submit.
            // The positive button leaves the confirm dialog open, which the second pass needs.
            view(confirm, "id/solberen_soda_btnSubmit").performClick();
            await(() -> latest().isShowing() && latest().findViewById(KR.get("id/solberen_soda_dialog_failuretitle")) != null);
            assertTrue(view(confirm, "id/solberen_soda_btnSubmit").isEnabled());
            AlertDialog failure = latest();
            click(failure, button);
            assertFalse(failure.isShowing());
            // Retry leaves the unlocked confirm dialog; cancel closes it too.
            assertEquals(button == BUTTON_POSITIVE, confirm.isShowing());
        }
        assertEquals(2, requests("POST /players/{p}/loyalty/redemptions"));
        assertTrue(backend.getRedemptions().isEmpty());
        // Both attempts reached the backend, yet nothing was redeemed and points are unchanged.
        assertEquals(120, backend.getPoints(player));

        // A request that cannot be made (no session settings) fails the same way.
        Dialog again = tapItem(0);
        SolberenSession.start(game, null, player, null);
        view(again, "id/solberen_soda_btnSubmit").performClick();
        // Checked without await: the failure dialog is already there after the click.
        assertNotNull(latest().findViewById(KR.get("id/solberen_soda_dialog_failuretitle")));
        assertTrue(view(again, "id/solberen_soda_btnSubmit").isEnabled());
    }

    @Test
    public void emailCollectionTakesThePlaceOfTheSuccessDialog() throws Exception {
        open("{\"marketingOptDefault\":\"CHECKED\"}", 120);
        Dialog confirm = tapItem(0);
        view(confirm, "id/solberen_soda_btnSubmit").performClick();
        await(() -> fragment(MarketingEmailDialogFragment.TAG) != null && fragment(MarketingEmailDialogFragment.TAG).getDialog() != null);
        AlertDialog email = (AlertDialog) fragment(MarketingEmailDialogFragment.TAG).getDialog();
        CheckBox optIn = (CheckBox) shadowOf(email).getView();
        // marketingOptDefault CHECKED starts the box checked.
        assertTrue(optIn.isChecked());
        optIn.setChecked(false);
        click(email, BUTTON_POSITIVE);
        await(() -> !FeatureConfig.isEnabled(FeatureConfig.Feature.MARKETING_EMAIL_COLLECTION));
        assertEquals("out", backend.getMarketingOpt(player));
        // The redemption itself went through: 120 - 50 = 70.
        assertEquals(70, backend.getPoints(player));
    }

    @Test
    public void refusedTokenAsksToLogInAgainUpToThreeTimes() throws Exception {
        open("{" + ACCOUNTS + "}", 500);
        FacebookStandIn.setLoginUser("fb-user-1");
        // A token the backend does not accept, so the first submit asks for a login.
        SolberenSession.setAuthToken("forgotten-token");
        Dialog confirm = tapItem(0);

        // Closing the login dialog unlocks the confirm dialog.
        view(confirm, "id/solberen_soda_btnSubmit").performClick();
        await(() -> fragment(LoginFragment.TAG) != null && fragment(LoginFragment.TAG).getDialog() != null);
        // Submit stays locked while the login dialog is up.
        assertFalse(view(confirm, "id/solberen_soda_btnSubmit").isEnabled());
        click(fragment(LoginFragment.TAG).getDialog(), BUTTON_NEGATIVE);
        assertTrue(view(confirm, "id/solberen_soda_btnSubmit").isEnabled());

        // After a login the redemption is tried again.
        int rewards = count("SolberenSODA.OnReward: ");
        view(confirm, "id/solberen_soda_btnSubmit").performClick();
        loginWithFacebook();
        await(() -> count("SolberenSODA.OnReward: ") > rewards);
        assertEquals("[FACEBOOK]", backend.getNetworks(player));
        assertTrue(SolberenSession.isAuthenticated(AuthSource.FACEBOOK));
        // The retried redemption spent 50 of 500.
        assertEquals(450, backend.getPoints(player));

        // Tokens that end at once: three logins, then the failure dialog.
        backend.setTokenLifetime(0);
        confirm = tapItem(0);
        view(confirm, "id/solberen_soda_btnSubmit").performClick();
        for (int i = 0; i < 3; i++) loginWithFacebook();
        await(() -> latest().isShowing() && latest().findViewById(KR.get("id/solberen_soda_dialog_failuretitle")) != null);
        // Four auth POSTs: one from the earlier login plus three here; only the earlier redemption
        // was recorded.
        assertEquals(4, requests("POST /players/{p}/auth"));
        assertEquals(1, backend.getRedemptions().size());
    }

    /** Waits for the login dialog and logs in with Facebook. */
    void loginWithFacebook() throws Exception {
        // Waits until the dialog is showing, not just until the fragment exists.
        await(() -> fragment(LoginFragment.TAG) != null && fragment(LoginFragment.TAG).getDialog() != null
                && fragment(LoginFragment.TAG).getDialog().isShowing());
        click(fragment(LoginFragment.TAG).getDialog(), BUTTON_POSITIVE);
    }

    /** The network's connect button, null while it is connected. */
    View connect(AuthSource source) {
        // Each network's fragment is tagged with its AuthSource name.
        View view = soda.getSupportFragmentManager().findFragmentByTag(source.name()).getView();
        return view.findViewById(KR.get("id/solberen_soda_settings_connect_button"));
    }

    /** The network's disconnect link, null while it is not connected. */
    View disconnect(AuthSource source) {
        View view = soda.getSupportFragmentManager().findFragmentByTag(source.name()).getView();
        // The link view is present either way; empty text marks a network that is not connected.
        return text(view, "id/solberen_soda_settings_disconnect_link").isEmpty() ? null
                : view.findViewById(KR.get("id/solberen_soda_settings_disconnect_link"));
    }

    @Test
    public void connectingAndDisconnectingANetwork() throws Exception {
        open("{" + ACCOUNTS + "}", 100);
        FacebookStandIn.setLoginUser("fb-user-2");
        // Changed so the points refresh after connecting shows up as 180.
        backend.setPoints(player, 180);
        connect(AuthSource.FACEBOOK).performClick();
        await(() -> disconnect(AuthSource.FACEBOOK) != null);
        assertEquals("[FACEBOOK]", backend.getNetworks(player));
        assertTrue(SolberenSession.isAuthenticated(AuthSource.FACEBOOK));
        assertEquals("Disconnect Facebook", ((TextView) disconnect(AuthSource.FACEBOOK)).getText().toString());
        assertNotNull(connect(AuthSource.GOOGLEPLUS));
        await(() -> text(soda.getWindow().getDecorView(), "id/solberen_soda_tvPoints").equals("180"));

        disconnect(AuthSource.FACEBOOK).performClick();
        await(() -> connect(AuthSource.FACEBOOK) != null);
        assertEquals("[]", backend.getNetworks(player));
        assertNull(SolberenSession.getAuthToken());
        assertFalse(SolberenSession.isAuthenticated(AuthSource.FACEBOOK));
        assertEquals(SessionState.CLOSED, Session.getActiveSession().getState());
        // The test expects a third loyalty fetch after the disconnect.
        await(() -> requests("GET /players/{p}/loyalty") == 3);
    }

    @Test
    public void accountsRetryBadTokensAndSignInToDisconnect() throws Exception {
        open("{" + ACCOUNTS + "}", 100);
        // No Google account (back) or a cancelled Facebook login: nothing happens.
        connect(AuthSource.GOOGLEPLUS).performClick();
        connect(AuthSource.FACEBOOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, requests("POST /players/{p}/auth"));
        assertNotNull(connect(AuthSource.GOOGLEPLUS));
        // Kept to show later that no new dialog appeared during the retries.
        AlertDialog before = latest();

        // A bad token is cleared and the connect tried again.
        GoogleApiClient.setDeviceAccount("player@example.com");
        SolberenSession.setAuthToken("forgotten-token");
        connect(AuthSource.GOOGLEPLUS).performClick();
        await(() -> disconnect(AuthSource.GOOGLEPLUS) != null);
        // Two auth POSTs: the refused one with the forgotten token and the retry.
        assertEquals(2, requests("POST /players/{p}/auth"));
        assertEquals("[GOOGLEPLUS]", backend.getNetworks(player));
        assertTrue(SolberenSession.isAuthenticated(AuthSource.GOOGLEPLUS));

        // Without a token, disconnecting signs in first.
        SolberenSession.setAuthToken(null);
        disconnect(AuthSource.GOOGLEPLUS).performClick();
        await(() -> connect(AuthSource.GOOGLEPLUS) != null);
        // The third auth POST is the sign-in made before disconnecting.
        assertEquals(3, requests("POST /players/{p}/auth"));
        assertEquals("[]", backend.getNetworks(player));
        assertSame(before, latest());

        // Other errors show the error dialog.
        Auth.setFacebookConfig(null);
        // With no Facebook config the connect fails and the error dialog names the network.
        connect(AuthSource.FACEBOOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Signing in with FACEBOOK is not available.",
                text(latest().getWindow().getDecorView(), "id/solberen_soda_dialog_failuremessage"));
        await(() -> requests("GET /players/{p}/loyalty") == 3);
    }

    @Test
    public void screenViewsReachAnalytics() throws Exception {
        List<Map<String, String>> hits = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).hits;
        hits.clear();
        open("{}", 100);
        tapItem(0);
        click("id/solberen_soda_btnSupport");
        Set<String> screens = new HashSet<String>();
        // &t is the hit type and &cd the screen name; the set drops repeated views of the same
        // screen.
        for (Map<String, String> hit : hits) if ("appview".equals(hit.get("&t"))) screens.add(hit.get("&cd"));
        // One screen each from open, the settings fragments, tapItem and the support button.
        assertEquals(new HashSet<String>(Arrays.asList("SodaActivity > RewardsFragment", "SodaActivity > SettingsConnectFragment",
                "SodaActivity > ConfirmRedeemFragment", "SodaActivity > SupportDialogFragment")), screens);
    }
}
