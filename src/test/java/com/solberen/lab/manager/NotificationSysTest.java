/*
 * Drives the app's notification and system-state code under Robolectric and checks what reaches
 * the Android services and the game. Tests schedule local notifications through KCommonUtilities,
 * then fireAll sends each scheduled alarm's PendingIntent so the receiver posts notifications,
 * which are read back from the shadow NotificationManager by id. Messages to the game are read
 * from Robolectric's log under the "Unity" tag. Callers record the log size before an action and
 * pass it to game or awaitGame, so only messages caused by that action are compared. Each test
 * first sets up a BaseActivity.
 */
package com.solberen.lab.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.solberen.activity.BaseActivity;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.gcm.KCommonUtilities;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationSysTest {
    /**
     * Shared by the tests; the shadows of am and nm hold the scheduled alarms and posted
     * notifications that the assertions read.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Sends every alarm the shadow holds, whatever its trigger time, so a delay of thousands of
     * seconds never makes a test wait. The idle afterwards runs work queued on the main looper by
     * those sends, so notifications are posted before the caller asserts.
     */
    void fireAll() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) a.operation.send();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Copies messages from index from onward; an index at or past the end gives an empty list,
     * which awaitGame polls on.
     */
    public static List<String> game(int from) {
        List<String> r = new ArrayList<>();
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("Unity");
        for (int i = from; i < l.size(); i++) r.add(l.get(i).msg);
        return r;
    }

    @Test
    public void localNotificationsFireThroughTheReceiver() throws Exception {
        Robolectric.buildActivity(BaseActivity.class).setup();
        // Lower bound for the trigger-time check on the long-delay alarm.
        long now = System.currentTimeMillis();
        // The delay is in seconds and the extras are a JSON object: "sound" and "gift" are checked
        // below on the notification and its tap intent.
        KCommonUtilities.localPushFromUnity("Dinner is ready", 60, "{\"sound\":\"bell\",\"gift\":5}", 401);
        // Notify takes the id second and the text third, while localPushFromUnity takes the id
        // last.
        KCommonUtilities.Notify("raid", 402, "Raid starts", 30);
        KCommonUtilities.localPushFromUnity("Come back", 3000000, "", 403);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // One alarm per scheduled notification. Index 2 is the 3000000-second alarm whether the
        // list keeps scheduling order or trigger-time order, since it is both last scheduled and
        // latest.
        assertEquals(3, alarms.size());
        // 3000000 s × 1000 = 3000000000 ms; the L suffix is needed because that literal is beyond
        // int range.
        assertTrue(alarms.get(2).triggerAtTime >= now + 3000000000L);
        fireAll();

        Notification n = shadowOf(nm).getNotification(401);
        // The title is the same fixed string whatever the message; the message becomes the content
        // text.
        assertEquals("CNTHG", shadowOf(n).getContentTitle());
        assertEquals("Dinner is ready", shadowOf(n).getContentText());
        assertEquals(UnityTool.getResId("R.drawable.icon"), n.icon);
        // The "sound" value from the extras becomes a raw resource URI inside the app package.
        assertEquals("android.resource://com.solberen.cnthg/raw/bell", String.valueOf(n.sound));
        // getSavedIntent gives the intent the PendingIntent was built with, so the tap target and
        // extras are checked without tapping.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(KCommonUtilities.NOTIFICATION_CLASS.getName(), open.getComponent().getClassName());
        // Numeric extras arrive as strings: gift 5 becomes "5".
        assertEquals("5", open.getStringExtra("gift"));
        assertEquals("Raid starts", shadowOf(shadowOf(nm).getNotification(402)).getContentText());
        n = shadowOf(nm).getNotification(403);
        // An empty extras string gives no sound and no extras bundle at all on the tap intent, not
        // an empty one.
        assertNull(n.sound);
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getExtras());

        // the same id again with other extras: a tap opens with the new ones
        KCommonUtilities.localPushFromUnity("Dinner again", 60, "{\"gift\":6}", 401);
        fireAll();
        assertEquals("6", shadowOf(shadowOf(nm).getNotification(401).contentIntent).getSavedIntent().getStringExtra("gift"));
    }

    @Test
    public void cancelledNotificationsDoNotShow() throws Exception {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        KCommonUtilities.Notify("a", 411, "one", 10);
        KCommonUtilities.localPushFromUnity("two", 20, null, 412);
        // Cancelled after scheduling; fireAll still sends its alarm, so the expectation is that
        // the receiver drops it.
        KCommonUtilities.CancelNotification("a", 411);
        fireAll();
        assertNull(shadowOf(nm).getNotification(411));
        assertNotNull(shadowOf(nm).getNotification(412));

        // the resume and CancelAllNotification cancel every alarm still kept (411 was only forgotten)
        c.pause().resume();
        // The one left is 411's: per the comment above, cancelling only forgot it without
        // cancelling its alarm, so the resume cancelled 412's alarm alone.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        KCommonUtilities.localPushFromUnity("three", 20, "{}", 413);
        KCommonUtilities.CancelAllNotification();
        // 413's alarm is cancelled, leaving 411's again.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        // Calls the receiver directly as if 413's alarm had fired, to show an id cleared by
        // CancelAllNotification is not shown either.
        new KBReceiver().onReceive(app, new Intent("com.solberen.notification").putExtra("id", 413));
        assertNull(shadowOf(nm).getNotification(413));

        // alarms that fire in a new process (its map empty) still show, unless they were cancelled
        KCommonUtilities.localPushFromUnity("four", 20, null, 414);
        KCommonUtilities.localPushFromUnity("five", 20, null, 415);
        KCommonUtilities.CancelNotification("a", 415);
        // Only 415 is cancelled before match is cleared, so the expectation is that a cancel is
        // remembered somewhere besides this map.
        KBNotificationMgr.match.clear();
        fireAll();
        assertEquals("four", shadowOf(shadowOf(nm).getNotification(414)).getContentText());
        assertNull(shadowOf(nm).getNotification(415));
    }

    @Test
    public void lockStateAndAdvertisingIdReachTheGame() throws Exception {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        KSysMgr sys = KSysMgr.getInstance();
        // Messages to the game are logged as object.method: payload, so results appear as
        // "Sys.OnSys: ...".
        sys.setUnityParams("Sys", "OnSys");
        int from = ShadowLog.getLogsForTag("Unity").size();
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The shadow KeyguardManager reports a locked keyguard while this is true.
        shadowOf(km).setinRestrictedInputMode(true);
        // User-present goes through a real broadcast and screen-on goes straight to KBReceiver;
        // both report code 1 with the locked state, and the resume after unlocking reports false.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        new KBReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(km).setinRestrictedInputMode(false);
        c.pause().resume();
        List<String> lock = game(from);
        // Other Unity messages logged during these steps are dropped so only this object's results
        // are compared.
        lock.removeIf(m -> !m.startsWith("Sys."));
        assertEquals(Arrays.asList("Sys.OnSys: 1:true", "Sys.OnSys: 1:true", "Sys.OnSys: 1:false"), lock);

        from = ShadowLog.getLogsForTag("Unity").size();
        // The answer arrives asynchronously as code 2 plus the id, so awaitGame polls for it.
        sys.getGAId();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals("Sys.OnSys: 2:" + id, awaitGame(from));
        // without an activity the lookup fails and the game gets an empty id
        Activity a = c.get();
        // Both activity references are cleared so none is reachable; the finally restores them so
        // later tests keep an activity.
        UnityTool.setActivityWithoutUnity(null);
        UnityPlayer.currentActivity = null;
        try {
            from = ShadowLog.getLogsForTag("Unity").size();
            sys.getGAId();
            assertEquals("Sys.OnSys: 2:", awaitGame(from));
        } finally {
            UnityTool.setActivityWithoutUnity(a);
            UnityPlayer.currentActivity = a;
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, for a message at or after index i. On timeout
     * get(0) throws IndexOutOfBoundsException and fails the test.
     */
    static String awaitGame(int i) throws InterruptedException {
        for (int t = 0; t < 500 && game(i).isEmpty(); t++) Thread.sleep(10);
        return game(i).get(0);
    }
}
