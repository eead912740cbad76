/*
 * Drives the push code end to end under Robolectric. KGCMMgr registers through a started service
 * that KGCMIntentService handles, keeps the registration id in shared preferences, and reports ids
 * and notification taps to the game as Unity log lines. KOLAdapter is checked by the events the
 * OlAndroidLibrary test double records for activity lifecycle, focus and new intents. Both
 * singletons keep state across tests, so set rewrites private fields through reflection and mgrs
 * exposes KBaseMgr's static manager list for removal.
 */
package com.solberen.lab.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;

import com.otherlevels.android.library.OlAndroidLibrary;
import com.solberen.activity.BaseActivity;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.manager.NotificationSysTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a private field and returns its old value so the caller can restore or remove it;
     * pass null as o for a static field.
     */
    static Object set(Class<?> c, Object o, String field, Object v) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(o);
        f.set(o, v);
        return old;
    }

    static List<?> mgrs() throws Exception {
        Field f = KBaseMgr.class.getDeclaredField("_mgrs");
        f.setAccessible(true);
        return (List<?>) f.get(null);
    }

    Intent nextRegistration() {
        Intent s;
        // Every other started service is skipped and consumed on the way; null comes back once
        // none are left.
        while ((s = shadowOf(app).getNextStartedService()) != null
                && !"com.google.android.c2dm.intent.REGISTRATION".equals(s.getAction())) {}
        return s;
    }

    @Test
    public void gcmRegistersOnceAndPushesReachTheGame() throws Exception {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        // getInstance hands back a shared manager; resetting mInited next lets init run again even
        // if an earlier test already set it up.
        KGCMMgr gcm = KGCMMgr.getInstance();
        set(KBaseMgr.class, gcm, "mInited", false);
        gcm.setUnityParams("Push", "OnPush");
        // Unity log entries written before this point come from elsewhere, so later reads of the
        // game's messages start from this count.
        int from = ShadowLog.getLogsForTag("Unity").size();
        try {
            // On the main thread init is refused; the worker thread below runs it, then the idled
            // looper and the registration service finish the job.
            gcm.initInUity(null, "4711");
            fail("main thread");
        } catch (Exception expected) {}

        Thread t = new Thread(() -> { try { gcm.initInUity(null, "4711"); } catch (Exception e) { throw new RuntimeException(e); } });
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
        Robolectric.buildIntentService(KGCMIntentService.class, nextRegistration()).create().handleIntent();
        String regId = app.getSharedPreferences("com.google.android.gcm", 0).getString("regId", "");
        assertTrue(regId.startsWith("APA91b"));

        // registered once: a later init neither registers again nor tells the game
        gcm.initInAndroid(c.get(), new Intent().putExtra("tid", "T1"), null, "4711");
        ShadowLooper.idleMainLooper();
        assertNull(nextRegistration());
        // The launch intent's tid is handed out once; the second read is empty.
        assertEquals("T1", gcm.getIntents());
        assertEquals("", gcm.getIntents());
        c.newIntent(new Intent("open").putExtra("tid", "T2"));
        // An intent without tid sends nothing, so the game saw only the T2 tap.
        c.newIntent(new Intent("open"));
        assertEquals(Arrays.asList("Push.OnPush: 3:T2"), NotificationSysTest.game(from));

        // a device already registered tells the game its id
        set(KBaseMgr.class, gcm, "mInited", false);
        gcm.initInAndroid(c.get(), null, null, "4711");
        assertEquals("Push.OnPush: 1:" + regId, NotificationSysTest.game(from + 1).get(0));

        // GCM hands every data value over as a string: each push keeps its own id and tid
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null id yields notification id 0, and string concatenation makes the body "Crops
        // null".
        for (String id : new String[] {"51", "52", null}) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "Crops " + id)
                    .putExtra("id", id).putExtra("sound", "default").putExtra("tid", "T" + id);
            Robolectric.buildIntentService(KGCMIntentService.class, push).create().handleIntent();
        }
        Notification n = shadowOf(nm).getNotification(52);
        assertEquals("Crops 52", shadowOf(n).getContentText());
        assertEquals("Crops 51", shadowOf(shadowOf(nm).getNotification(51)).getContentText());
        assertEquals("Crops null", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
        // A sound value of "default" turns on the DEFAULT_SOUND bit.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
        // Tapping the notification re-delivers its saved intent, which carries tid T52 to the
        // game.
        c.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Push.OnPush: 3:T52", NotificationSysTest.game(from + 2).get(0));
    }

    @Test
    public void otherLevelsHearsLifecycleFocusAndIntents() throws Exception {
        // Takes any adapter left by an earlier test out of the manager list and clears _instance,
        // so building the activity makes a fresh adapter whose create event is recorded.
        mgrs().remove(set(KOLAdapter.class, null, "_instance", null));
        List<String> ol = OlAndroidLibrary.getInstance().events;
        int from = ol.size();
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        c.windowFocusChanged(true);
        // Every lifecycle event carries the app key that UnityTool reads from
        // OtherLevels.Dis_appKey.
        String k = ":ol-dis-app-key";
        // an open chat bar may give the focus on resume too; the resume is told only once either way
        List<String> started = ol.subList(from, ol.size());
        assertEquals("create" + k, started.get(0));
        assertTrue(started.contains("start" + k));
        assertEquals(2, Collections.frequency(started, "resume" + k));
        from = ol.size();
        // Losing focus is reported as stop and regaining it as restart then start, ahead of the
        // intent and of the real pause and stop.
        c.windowFocusChanged(false).windowFocusChanged(true).newIntent(new Intent("gift"));
        c.pause().stop();
        assertEquals(Arrays.asList("stop" + k, "restart" + k, "start" + k, "intent:gift", "pause" + k, "stop" + k),
                ol.subList(from, ol.size()));

        // with lab_enabled off only intents are told
        set(KOLAdapter.class, KOLAdapter.getInstance(), "lab_enabled", false);
        from = ol.size();
        c.restart().resume().newIntent(new Intent("mail")).windowFocusChanged(false);
        assertEquals(Arrays.asList("intent:mail"), ol.subList(from, ol.size()));
        set(KOLAdapter.class, KOLAdapter.getInstance(), "lab_enabled", true);

        // LAB_IS_DEV true in the manifest picks the Dev_ keys
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("LAB_IS_DEV", true);
        set(UnityTool.class, null, "_instance", null);
        // UnityTool's _instance is cleared so getActivity builds it again with the changed
        // meta-data; _isLabDev is reset in finally because it is static.
        KOLAdapter dev = null;
        try {
            UnityTool.getActivity();
            dev = new KOLAdapter();
            assertEquals("create:ol-dev-app-key", ol.get(ol.size() - 1));
        } finally {
            mgrs().remove(dev);
            set(UnityTool.class, null, "_isLabDev", false);
        }
    }
}
