/*
 * Robolectric tests that run the game activity against an in-process WSKE backend and check how
 * the feature config is fetched, stored, defaulted and reported to the game, plus analytics hits
 * and support dialogs. Each test starts from a cleared backend and with no Facebook or Google+
 * config. launch() builds SODABaseActivity and load() sets a backend response and calls
 * FeatureConfig.get(). Both then poll the "Unity" log tag for the visibility message the game
 * receives. FeatureConfig, SolberenSession, Auth and Analytics keep static state, so the order of
 * steps inside a test matters.
 */
package com.solberen.soda;

import static com.solberen.soda.FeatureConfig.Feature.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberen.activity.SODABaseActivity;
import com.solberen.soda.FeatureConfig.EmailOptInRule;
import com.solberen.soda.auth.Auth;
import com.solberen.wske.server.WSKEServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SodaTest {
    /**
     * Prefix of the log line that tells the game whether its entry point is visible;
     * awaitVisibility strips it, leaving "true" or "false".
     */
    private static final String VISIBILITY = "SolberenSODA.OnVisibilityChange: ";
    /**
     * Expected defaults in milliseconds for the retry interval and timeout when no config has set
     * them.
     */
    private static final long INTERVAL = 1000, TIMEOUT = 30000;

    private WSKEServer backend;
    private SODABaseActivity game;

    /** A rewards screen that counts its maintenance checks. */
    public static class CheckedSodaActivity extends SodaActivity {
        /**
         * The override replaces the real maintenance check, so a test sees only how often a config
         * load triggers it.
         */
        int checks;

        @Override
        public void checkMaintenanceMode() {
            checks++;
        }
    }

    @Before
    public void startBackend() throws Exception {
        // Clearing the backend drops requests and configs left by an earlier test, so the request
        // log in the first test holds only this launch's call.
        backend = WSKEServer.start(RuntimeEnvironment.getApplication());
        backend.clear();
        Auth.setFacebookConfig(null);
        Auth.setGooglePlusConfig(null);
    }

    private static List<ShadowLog.LogItem> gameMessages() {
        // Messages sent to the game are read back from this log tag.
        return ShadowLog.getLogsForTag("Unity");
    }

    /** Waits for the game to hear a visibility after the first `before` messages; returns it. */
    private static String awaitVisibility(int before) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds. Idling the main looper each
        // round runs work posted by the config load.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> logs = gameMessages();
            // The scan starts at index before, so a visibility logged by an earlier launch or load
            // is never returned.
            for (int j = before; j < logs.size(); j++) {
                if (logs.get(j).msg.startsWith(VISIBILITY)) return logs.get(j).msg.substring(VISIBILITY.length());
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the game heard no visibility");
    }

    private String launch() throws Exception {
        // The count is taken before the activity is built, so the message caused by this launch
        // lies past it.
        int before = gameMessages().size();
        game = Robolectric.buildActivity(SODABaseActivity.class).setup().get();
        return awaitVisibility(before);
    }

    private String load(String config) throws Exception {
        backend.setConfig(config);
        int before = gameMessages().size();
        // Only starts the load. The answer reaches the game through the main looper, which
        // awaitVisibility idles.
        FeatureConfig.get();
        return awaitVisibility(before);
    }

    private SharedPreferences features() {
        // FeatureConfig's stored store; mode 0 is MODE_PRIVATE. Its "Updated" key is read below.
        return game.getSharedPreferences("SolberenSodaFeatures", 0);
    }

    @Test
    public void startLoadsTheFeatureConfigForTheGame() throws Exception {
        backend.setConfig("{\"rewardsMenu\":true,\"loyaltyEventRetryTimeout\":5000}");
        assertEquals("true", launch());
        assertSame(game, SolberenSession.getClientActivity());
        String player = SolberenSession.getPlayerId();
        // The launch makes exactly one backend call, a GET of this player's config.
        assertEquals("[GET /players/" + player + "/config]", backend.getRequests().toString());
        assertTrue(FeatureConfig.isEnabled(REWARDS));
        // REWARDS_FTE reads as enabled even though the response has no key of its own for it.
        assertTrue(FeatureConfig.isEnabled(REWARDS_FTE));
        assertFalse(FeatureConfig.isEnabled(MORE_GAMES));
        assertEquals(5000, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS));
    }

    @Test
    public void configResponsesAreStoredAndToldToTheGame() throws Exception {
        assertEquals("false", launch());
        // create() alone is enough to register the screen whose maintenance checks are counted.
        CheckedSodaActivity soda = Robolectric.buildActivity(CheckedSodaActivity.class).create().get();
        String player = SolberenSession.getPlayerId();

        // More than one feature, the email rule (known default, opt "none"), complete Facebook
        // config, Google+ config with an empty secret.
        assertEquals("true", load("{\"moreGamesMenu\":false,\"rewardsMenu\":false,\"maintenanceMode\":true,"
                + "\"rewardsNotifications\":true,\"loyaltyEventRetryInterval\":250,\"marketingOptDefault\":\"CHECKED\","
                + "\"facebookKey\":1234,\"facebookSecret\":\"fs\",\"facebookPermissions\":[\"email\"],"
                + "\"googleKey\":\"gk\",\"googleSecret\":\"\",\"googlePermissions\":[\"plus.login\"]}"));
        // One config load with a rewards screen registered makes one check.
        assertEquals(1, soda.checks);
        assertTrue(FeatureConfig.isEnabled(MAINTENANCE_MODE));
        assertTrue(FeatureConfig.isEnabled(REWARDS_NOTIFICATIONS));
        assertFalse(FeatureConfig.isEnabled(REWARDS));
        assertEquals(250, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_INTERVAL_MILLIS));
        assertTrue(FeatureConfig.isEnabled(MARKETING_EMAIL_COLLECTION));
        assertEquals(EmailOptInRule.CHECKED, FeatureConfig.getEmailOptInRule());
        assertNotNull(Auth.getFacebookConfig());
        // The empty Google+ secret leaves that config unset, while the complete Facebook one is
        // set.
        assertNull(Auth.getGooglePlusConfig());

        // A response missing fields keeps the stored ones; the update time is written anyway. An
        // unknown default turns collection off and reads as UNCHECKED. Facebook without its key
        // is not set; complete Google+ is.
        Auth.setFacebookConfig(null);
        long updated = features().getLong("Updated", 0);
        // Moving the clock five seconds makes the second write's time strictly larger than the
        // first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals("true", load("{\"moreGamesMenu\":true,\"marketingOptDefault\":\"SOMETIMES\","
                + "\"facebookSecret\":\"fs\",\"facebookPermissions\":[\"email\"],"
                + "\"googleKey\":\"gk\",\"googleSecret\":\"gs\",\"googlePermissions\":[\"plus.login\"]}"));
        assertEquals(2, soda.checks);
        assertTrue(features().getLong("Updated", 0) > updated);
        assertTrue(FeatureConfig.isEnabled(MAINTENANCE_MODE));
        // maintenanceMode and the interval are absent from this response, so the stored true and
        // 250 still hold.
        assertEquals(250, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_INTERVAL_MILLIS));
        assertFalse(FeatureConfig.isEnabled(MARKETING_EMAIL_COLLECTION));
        assertEquals(EmailOptInRule.UNCHECKED, FeatureConfig.getEmailOptInRule());
        assertNull(Auth.getFacebookConfig());
        assertNotNull(Auth.getGooglePlusConfig());

        // A known default with the player's opt other than "none": no collection. Nothing that
        // makes the entry visible is on; without a rewards screen no check is made.
        backend.setMarketingOpt(player, "in");
        // With no rewards screen registered, the next load makes no check and the count stays at
        // 2.
        SolberenSession.setSodaActivity(null);
        // Visibility is "false" because more games is off here and rewards stays off from the
        // earlier load.
        assertEquals("false", load("{\"moreGamesMenu\":false,\"maintenanceMode\":false,\"marketingOptDefault\":\"NEEDNOTASK\"}"));
        assertEquals(2, soda.checks);
        assertFalse(FeatureConfig.isEnabled(MARKETING_EMAIL_COLLECTION));
        assertEquals(EmailOptInRule.NEEDNOTASK, FeatureConfig.getEmailOptInRule());
    }

    @Test
    public void featuresHaveDefaultsStoredValuesAndNoSession() throws Exception {
        launch();
        assertFalse(FeatureConfig.isEnabled(REWARDS));
        assertFalse(FeatureConfig.isEnabled(MARKETING_EMAIL_COLLECTION));
        assertEquals(INTERVAL, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_INTERVAL_MILLIS));
        assertEquals(TIMEOUT, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS));
        // A setting with no stored value and no default reads as 0.
        assertEquals(0, FeatureConfig.getLong("NoSuchSetting"));
        assertEquals(EmailOptInRule.UNCHECKED, FeatureConfig.getEmailOptInRule());

        int before = gameMessages().size();
        assertTrue(FeatureConfig.setEnabled(MORE_GAMES, true));
        assertTrue(FeatureConfig.isEnabled(MORE_GAMES));
        // Turning on a visible feature tells the game at once: the message is already at index
        // before, with no polling.
        assertEquals(VISIBILITY + "true", gameMessages().get(before).msg);

        // Unsupported Android versions: the visible features are off, the others read as stored.
        FeatureConfig.setEnabled(MARKETING_EMAIL_COLLECTION, true);
        // Version 2.3.3 counts as unsupported. MORE_GAMES then reads off while it is still stored
        // on.
        ShadowBuild.setVersionRelease("2.3.3");
        assertFalse(FeatureConfig.isEnabled(MORE_GAMES));
        assertTrue(FeatureConfig.isEnabled(MARKETING_EMAIL_COLLECTION));

        // After a session start with all nulls, setEnabled returns false, reads fall back to
        // defaults and get() throws.
        SolberenSession.start(null, null, null, null);
        assertFalse(FeatureConfig.setEnabled(REWARDS, true));
        assertFalse(FeatureConfig.isEnabled(MARKETING_EMAIL_COLLECTION));
        assertEquals(TIMEOUT, FeatureConfig.getLong(FeatureConfig.LOYALTY_EVENT_RETRY_TIMEOUT_MILLIS));
        assertEquals(EmailOptInRule.UNCHECKED, FeatureConfig.getEmailOptInRule());
        try {
            FeatureConfig.get();
            fail("no session, no config");
        } catch (SolberenException expected) {
        }
    }

    @Test
    public void analyticsEventsCarryTheTrackerAndClient() throws Exception {
        launch();
        List<Map<String, String>> hits = EasyTracker.getInstance(game).hits;
        // Drops the hits from the launch, so index 0 is the first event sent here.
        hits.clear();
        Analytics.sendEvent("Cat", "Act", "", game);
        Map<String, String> hit = hits.get(0);
        // An empty label is sent as no label, so "&el" is null and concatenates as "null".
        assertEquals("event/Cat/Act/null", hit.get("&t") + "/" + hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el"));
        assertEquals("UA-00000000-21", hit.get("&tid"));
        assertEquals("cnthg-android", hit.get("&cd1"));

        // Production settings switch both the tracker id and the client dimension, as the next hit
        // shows.
        SolberenSession.start(game, new Settings("production", "prod-client", "http://127.0.0.1:1/"), "p", null);
        Analytics.sendEvent("Cat", "Act", "Lbl", 7L, game);
        Analytics.sendEvent("Cat", "Act", "Lbl", null);
        // The event sent without a context adds no hit, so only two remain.
        assertEquals(2, hits.size());
        hit = hits.get(1);
        assertEquals("Lbl/7/UA-00000000-20/prod-client", hit.get("&el") + "/" + hit.get("&ev") + "/" + hit.get("&tid") + "/" + hit.get("&cd1"));

        View view = new View(game);
        Analytics.setViewOnClickTracker(view, "Screen", game);
        assertTrue(view.isFocusableInTouchMode());
        // A back key-down is not consumed. The key-up records one hit, and the menu key adds none.
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(3, hits.size());
        hit = hits.get(2);
        assertEquals("Framework/HardwareBack/Screen", hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el"));

        assertEquals("CNTHG", Analytics.getAppLabel(game));
        assertNull(Analytics.getAppLabel(null));
        // With labelRes 0 the label falls back to the package name.
        game.getApplicationInfo().labelRes = 0;
        assertEquals("com.solberen.cnthg", Analytics.getAppLabel(game));
    }

    @Test
    public void dialogsShowTheSupportLinkInTheThemedBuilder() throws Exception {
        launch();
        View error = DialogBuilder.getDialog("<b>Oops</b>", "Write to %s.", DialogBuilder.DialogType.ERROR, game);
        // The HTML title is shown as plain text, and the ERROR message has its %s filled with the
        // support link.
        assertEquals("Oops", text(error, "id/solberen_soda_dialog_failuretitle"));
        assertEquals("Write to https://support.example.com/.", text(error, "id/solberen_soda_dialog_failuremessage"));

        View success = DialogBuilder.getDialog("Done", "100% %s yours", DialogBuilder.DialogType.SUCCESS, game);
        assertEquals("Done", text(success, "id/solberen_soda_dialog_successtitle"));
        // A SUCCESS message is not formatted, so "100% %s" stays literal.
        assertEquals("100% %s yours", text(success, "id/solberen_soda_dialog_successmessage"));

        AlertDialog.Builder builder = DialogBuilder.getDialogBuilder(success, game);
        // The builder's context is a wrapper whose base context carries the SODA alert dialog
        // theme.
        ContextThemeWrapper themed = (ContextThemeWrapper) ((ContextWrapper) builder.getContext()).getBaseContext();
        assertEquals(KR.get("style/SolberenSodaAlertDialog"), themed.getThemeResId());
        builder.show();
        assertSame(success, org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
    }

    private static String text(View dialog, String id) {
        // KR.get turns a "type/name" resource name into its id.
        return ((TextView) dialog.findViewById(KR.get(id))).getText().toString();
    }
}
