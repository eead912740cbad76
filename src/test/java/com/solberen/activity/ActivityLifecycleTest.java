/*
 * Robolectric tests that each of the two base activities drives the game's managers through
 * create, start and resume, and then through pause, stop and destroy. Each manager is checked
 * through the static state of its library, through service bindings on the application shadow, or
 * through a "Unity" log line.
 */
package com.solberen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.chartboost.sdk.Chartboost;
import com.mobileapptracker.MobileAppTracker;
import com.otherlevels.android.library.OlAndroidLibrary;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.manager.KSysMgr;
import com.solberen.lab.pay.KPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {

    /**
     * This needs an exact match with any "Unity" line in the whole log, including lines from
     * earlier tests.
     */
    private static boolean gameGot(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void baseActivityRunsEveryManagerThroughItsLifecycle() {
        // This sets the object and method that system messages go to, so the expected line reads
        // "Sys.OnSys: 1:false".
        KSysMgr.getInstance().setUnityParams("Sys", "OnSys");
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        BaseActivity activity = controller.create().start().resume().get();
        // Posted tasks are run so the system message is delivered before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.mUnityPlayer.isRunning());
        assertTrue(Chartboost.sharedChartboost().started);
        assertTrue(MobileAppTracker.getInstance().sessionsMeasured > 0);
        assertTrue(gameGot("Sys.OnSys: 1:false"));
        Application app = RuntimeEnvironment.getApplication();
        // The same static connection is checked again after destroy, this time among the unbound
        // connections.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(KPayment.mServiceConn));

        controller.pause().stop().destroy();
        assertFalse(activity.mUnityPlayer.isRunning());
        assertFalse(Chartboost.sharedChartboost().started);
        assertTrue(Chartboost.sharedChartboost().destroyed);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(KPayment.mServiceConn));
        List<String> ol = OlAndroidLibrary.getInstance().events;
        // The destroy event must be the very last one recorded, while the create and pause events
        // may appear anywhere in the list.
        assertEquals("destroy:ol-dis-app-key", ol.get(ol.size() - 1));
        assertTrue(ol.contains("create:ol-dis-app-key"));
        assertTrue(ol.contains("pause:ol-dis-app-key"));
    }

    @Test
    public void baseUnityActivityRunsEveryManagerThroughItsLifecycle() {
        // The static activity is cleared, so the check below proves that this activity registered
        // itself.
        UnityTool.setActivityWithoutUnity(null);
        KSysMgr.getInstance().setUnityParams("Sys", "OnSys");
        ActivityController<BaseUnityActivity> controller =
            Robolectric.buildActivity(BaseUnityActivity.class);
        Activity activity = controller.create().start().resume().get();
        ShadowLooper.idleMainLooper();

        assertEquals(activity, UnityTool.getActivity());
        assertTrue(gameGot("Sys.OnSys: 1:false"));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(KPayment.mServiceConn));

        controller.pause().stop().destroy();
        // For this activity the teardown is checked only by the destroyed state.
        assertTrue(activity.isDestroyed());
    }
}
