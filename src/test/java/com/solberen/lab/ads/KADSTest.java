/*
 * Robolectric tests of KADS, which takes numeric action codes from the game and forwards them to
 * ad, install and tracking libraries. The tests also cover back handling while an interstitial is
 * open and how resumes are measured with the advertising id or else the Android id. Results are
 * read from those libraries' static counters, lists and fields.
 */
package com.solberen.lab.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.chartboost.sdk.Chartboost;
import com.facebook.android.Facebook;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MobileAppTracker;
import com.newrelic.agent.android.AgentConfiguration;
import com.newrelic.agent.android.NewRelic;
import com.solberen.activity.BaseActivity;
import com.solberen.activity.BaseUnityActivity;
import com.solberen.activity.SODABaseActivity;
import com.solberen.lab.core.KFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KADSTest {

    // KADS keeps the activity it first saw (in the game the process ends with it): make it take
    // this test's activity instead of an earlier test's.
    private static ActivityController<BaseActivity> start() {
        return start(BaseActivity.class);
    }

    /**
     * The static singleton is read by reflection, and its stored activity is cleared so the new
     * activity is taken up on setup.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type) {
        Object ads = ReflectionHelpers.getStaticField(KADS.class, "instance");
        if (ads != null) ReflectionHelpers.setField(ads, "_activity", null);
        return Robolectric.buildActivity(type).setup();
    }

    private static void call(int code, Object... args) throws Exception {
        KADS.getInstance().callAction(code, args);
        // Each call is followed by a run of the main looper, so work it posts is finished before
        // the asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * This polls up to 500 times at 10 ms, about 5 s, and then asserts once more, so a timeout
     * fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void gameCallsReachAdsAndTrackers() throws Exception {
        BaseActivity activity = start().get();
        Chartboost cb = Chartboost.sharedChartboost();
        int shown = cb.interstitialsShown;
        // Code 1001 with an app id and a signature shows one interstitial, counted relative to the
        // earlier total.
        call(1001, "cb-app", "cb-sig");
        assertEquals(shown + 1, cb.interstitialsShown);

        // Code 1003 publishes an install for the given app id. Further down, an empty id publishes
        // nothing.
        call(1003, "fb-app-5");
        assertEquals("fb-app-5", last(Facebook.publishedInstalls));

        // The served agent is asked to start with the token; without its build-time
        // instrumentation it declines and logs why.
        ShadowLog.clear();
        call(1004, "nr-token-5");
        Field conf = NewRelic.class.getDeclaredField("agentConfiguration");
        conf.setAccessible(true);
        assertEquals("nr-token-5", ((AgentConfiguration) conf.get(null)).getApplicationToken());
        assertTrue(ShadowLog.getLogsForTag("com.newrelic.agent.android").get(0).msg
            .startsWith("Failed to detect New Relic instrumentation"));
        assertFalse(NewRelic.isStarted());

        // Code 1005 opens the store's details page through an ACTION_VIEW intent.
        call(1005);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.solberen.cnthg", market.getDataString());

        // Code 1006 passes its four arguments on as one event, joined with "|".
        call(1006, "naid-5", "purchase", "gems", "4.99");
        assertEquals("naid-5|purchase|gems|4.99", last(Nanigans.Instance().events));

        int installs = Facebook.publishedInstalls.size();
        call(1003, "");
        assertEquals(installs, Facebook.publishedInstalls.size());
    }

    // A fresh sandbox: KADS, Chartboost and MAT are not yet made by another test.
    @Test
    @Config(instrumentedPackages = "com.solberen.lab.ads")
    public void baseUnityActivitySetsUpChartboostAndMat() throws Exception {
        // The counts here are absolute, unlike the relative count in the first test.
        Robolectric.buildActivity(BaseUnityActivity.class).setup();
        call(1001, "cb-app", "cb-sig");
        assertEquals(1, Chartboost.sharedChartboost().interstitialsShown);
        assertEquals(1, MobileAppTracker.getInstance().sessionsMeasured);
    }

    @Test
    public void backClosesAnOpenInterstitialThenLeavesTheGame() throws Exception {
        // For each of the three activity types, the first back press only closes the open
        // interstitial, and the second one finishes the activity and leaves no value under
        // "onBackPressed".
        for (Class<? extends Activity> type : List.of(
                BaseActivity.class, SODABaseActivity.class, BaseUnityActivity.class)) {
            Activity activity = start(type).get();
            call(1001, "cb-app", "cb-sig");
            activity.onBackPressed();
            assertFalse(Chartboost.sharedChartboost().interstitialOpen);
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            assertTrue(type.getSimpleName(), activity.isFinishing());
            assertNull(KFlags.popV("onBackPressed"));
        }
    }

    @Test
    public void resumesAreMeasuredWithTheAdvertisingIdElseTheAndroidId() throws Exception {
        ActivityController<BaseActivity> controller = start();
        MobileAppTracker mat = MobileAppTracker.getInstance();
        // The advertising id reaches the tracker on another thread, so the test waits for it.
        String gaid = KADS.getInstance().getGAId();
        waitFor(() -> gaid.equals(mat.googleAdvertisingId));
        assertEquals(gaid, KADS.getInstance().GAID);
        assertEquals(1, mat.sessionsMeasured);
        controller.pause().resume();
        // Each resume measures one more session, so the count goes from 1 to 2.
        assertEquals(2, mat.sessionsMeasured);

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
            Settings.Secure.ANDROID_ID, "android-5");
        // This static flag is restored in finally so later tests still see the services. Without
        // them, measurement falls back to the Android id, and getGAId returns an empty string.
        AdvertisingIdClient.servicesInstalled = false;
        try {
            start();
            MobileAppTracker noGms = MobileAppTracker.getInstance();
            waitFor(() -> "android-5".equals(noGms.androidId));
            assertNull(noGms.googleAdvertisingId);
            assertEquals(1, noGms.sessionsMeasured);
            assertEquals("", KADS.getInstance().getGAId());
        } finally {
            AdvertisingIdClient.servicesInstalled = true;
        }
    }
}
