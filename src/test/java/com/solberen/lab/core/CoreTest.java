/*
 * Exercises the core manager plumbing under Robolectric. Mgr subclasses KBaseMgr, records every
 * callback it hears into the shared heard list, and can push KFlags values that stop delivery to
 * lower-priority managers or keep the back key from finishing the activity. The lifecycle test
 * builds a BaseActivity, drives KBaseMgr.notifyMgr, callAction and the activity itself, and
 * compares heard in order. Managers sit in KBaseMgr's static _mgrs list, so drop removes them in a
 * finally block to keep them from hearing later tests. The other tests read device info through
 * KPlatform and resources by name through UnityTool.
 */
package com.solberen.lab.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solberen.activity.BaseActivity;

import net.openudid.android.OpenUDID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Shared by every Mgr; the lifecycle test clears it before acting so its assertions see only
     * what it caused.
     */
    static final List<String> heard = new ArrayList<>();
    /**
     * Carries the priority into the no-argument addToActivityObserver override, since the
     * constructor takes none; mgr sets it just before each new Mgr.
     */
    static int nextPriority;

    static class Mgr extends KBaseMgr {
        /**
         * Field initializers run after the KBaseMgr constructor, so this reads _priority as the
         * base class left it; the test expects mgr(920) to be named m920.
         */
        final String name = "m" + _priority;
        boolean stops, takesBack;

        @Override
        public void addToActivityObserver() { addToActivityObserver(nextPriority); }

        @Override
        protected void onWindowFocusChanged(boolean hasFocus) {
            heard.add(name + ":" + hasFocus);
            // With stops set, this flag keeps the focus change from lower managers: in the test
            // m905 stops it, so m900 and m800 never hear.
            if (stops) KFlags.pushV("cmd" + BaseConst.CMD_onWindowFocusChanged);
        }

        @Override
        protected void onBackPressed() {
            heard.add(name + ":back");
            // Pushed on every press, so only the highest manager, m920, ever hears the back key.
            KFlags.pushV("cmd" + BaseConst.CMD_onBackPressed);
            // Clears takesBack first so only the next press is taken; the press after it lets the
            // activity finish.
            if (takesBack) { takesBack = false; KFlags.pushV("onBackPressed"); }
        }

        @Override
        public void handleMessage(Message msg) {
            KMessageParams kp = (KMessageParams) msg.obj;
            // The expected "7:12,12,true,null,null" for arguments {"12","TRUE",null} shows
            // getInt(0) reading index 0, the no-argument getters stepping from the first entry,
            // TRUE read as true, and both the null entry and index 9, past the end, giving null.
            heard.add(msg.what + ":" + kp.getInt(0) + "," + kp.getString() + "," + kp.getBoolean() + ","
                    + kp.getString() + "," + kp.getString(9));
        }
    }

    static Mgr mgr(int priority) {
        nextPriority = priority;
        return new Mgr();
    }

    static void drop(Mgr... ms) throws Exception {
        // _mgrs is private and static, so reflection reaches it and f.get(null) reads the static
        // value.
        Field f = KBaseMgr.class.getDeclaredField("_mgrs");
        f.setAccessible(true);
        ((List<?>) f.get(null)).removeAll(Arrays.asList(ms));
    }

    @Test
    public void lifecycleReachesManagersByPriorityUntilOneStops() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        heard.clear();
        // Priorities are placed around the stopper: 920 is above 905, while 900 and 800 fall below
        // it.
        Mgr low = mgr(900), high = mgr(920), stopper = mgr(905), below = mgr(800);
        stopper.stops = true;
        try {
            KBaseMgr.notifyMgr(BaseConst.CMD_onWindowFocusChanged, "true");
            assertEquals(Arrays.asList("m920:true", "m905:true"), heard);

            try {
                low.callAction(7, new Object[] {"12", "x"});
                fail("not inited");
            } catch (Exception expected) {}
            // Set by hand so callAction goes through; the call just above threw while it was
            // false.
            low.mInited = true;
            low.callAction(7, new Object[] {"12", "TRUE", null});
            // The action arrives as a Message on the main looper, which runs only when idled;
            // index 2 follows the two focus entries.
            ShadowLooper.idleMainLooper();
            assertEquals("7:12,12,true,null,null", heard.get(2));

            // a handler setting "onBackPressed" takes the back key once
            heard.clear();
            high.takesBack = true;
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertEquals(Arrays.asList("m920:back", "m920:back"), heard);
        } finally {
            drop(low, high, stopper, below);
        }
    }

    /**
     * The mcc466-mnc92 qualifier gives the configuration the MCC 466 and MNC 92 checked below.
     */
    @Test
    @Config(qualifiers = "mcc466-mnc92")
    public void deviceInfoDescribesTheDevice() throws Exception {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Chunghwa");
        shadowOf(tm).setDeviceId("356938035643809");
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowBuild.setManufacturer("Acme");
        // The default locale is JVM-wide, so it is saved here and restored in finally for the
        // tests that follow.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            JSONObject info = new JSONObject(KPlatform.getDeviceInfo());
            assertEquals(OpenUDID.getOpenUDIDInContext(), info.getString("OpenUDID"));
            assertEquals("Chunghwa", info.getString("carrierName"));
            assertEquals("466", info.getString("MCC"));
            assertEquals("92", info.getString("MNC"));
            assertEquals("a1b2c3d4e5f60718", info.getString("deviceID"));
            // Only the length is checked: 17 characters fit six two-digit hex groups joined by
            // five separators.
            assertEquals(17, info.getString("mac0").length());
            assertEquals("356938035643809", info.getString("mobileId"));
            // Under Locale.TAIWAN the reported language is the lower-case country, tw, rather than
            // the language zh.
            assertEquals("tw", info.getString("systemLanguage"));
            assertEquals(Build.MODEL, info.getString("model"));
            assertEquals("Acme", info.getString("manufactor"));
            assertEquals(a.getResources().getDisplayMetrics().density, info.getDouble("density"), 0.001);

            // no IMEI: the unique id falls back to the android id; other regions give the language
            shadowOf(tm).setDeviceId(null);
            Locale.setDefault(Locale.CHINA);
            info = new JSONObject(KPlatform.getDeviceInfo());
            assertEquals("a1b2c3d4e5f60718", info.getString("mobileId"));
            assertEquals("zh", info.getString("systemLanguage"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void resourceGettersReadByName() {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        int id = a.getResources().getIdentifier("app_name", "string", a.getPackageName());
        assertEquals(id, UnityTool.getResId("R.string.app_name"));
        assertEquals(id, UnityTool.getResId("string.app_name"));
        // A bare name, or any prefix before the type other than R, resolves to 0.
        assertEquals(0, UnityTool.getResId("app_name"));
        assertEquals(0, UnityTool.getResId("X.string.app_name"));
        assertEquals("CNTHG", UnityTool.getString("R.string.app_name"));
        assertEquals("ol-dis-app-key", UnityTool.getCGStringR("OtherLevels.Dis_appKey"));
        assertTrue(UnityTool.getCGBooleanR("OtherLevels.lab_enabled"));
        assertFalse(UnityTool.getCGBooleanR("OtherLevels.Dis_chanel"));
        // The value is about 1e14, so the float compares within 1e7, while the int getter below
        // fails because the number is far above Integer.MAX_VALUE, about 2.1e9.
        assertEquals(1.00000000000001e14f, UnityTool.getCGFloatR("FaceBook.appId"), 1e7f);
        try {
            UnityTool.getCGIntR("FaceBook.appId");
            fail("past int");
        } catch (NumberFormatException expected) {}
    }
}
