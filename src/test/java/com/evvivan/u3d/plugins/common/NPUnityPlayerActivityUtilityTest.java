/*
 * Robolectric tests of how the game's activity passes activity results and incoming intents on to
 * plugin agents, observed as log lines under the "Unity" tag that contain "Agent.". The first test
 * delivers results for a run of request codes and checks which agent gets each one and how the
 * data intent is encoded. The second test resets a private static flag by reflection, then checks
 * which launch and new intents reach the Facebook agent and which reach the notification class.
 */
package com.evvivan.u3d.plugins.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import com.evvivan.u3d.plugins.nativetools.notification.ResultActivity;
import com.solberen.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NPUnityPlayerActivityUtilityTest {

    /**
     * The log is shared with earlier output, so each test records its size first and then reads
     * only the slice after that point.
     */
    private static List<String> agentMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("Agent.")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        // Each request code gets its own action, so receiveResult matches the intent that
        // startActivityForResult recorded for that exact code.
        Intent screen = new Intent("screen" + requestCode);
        activity.startActivityForResult(screen, requestCode);
        shadowOf(activity).receiveResult(screen, resultCode, data);
    }

    @Test
    public void activityResultsReachTheirAgents() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        int before = agentMessages().size();
        Intent data = new Intent("purchase").putExtra("sku", "gem_7");
        // Eight codes, 19763 through 19770, are sent. Code 19765 gets RESULT_CANCELED with null
        // data, and the rest get RESULT_OK with the same intent. Exactly six messages are expected
        // and the first is for 19764, so neither 19763 nor 19770 reaches an agent.
        for (int code = 19763; code <= 19770; code++) {
            deliver(activity, code, code == 19765 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    code == 19765 ? null : data);
        }

        List<String> got = agentMessages().subList(before, agentMessages().size());
        // Each message has the form "prefix code|||resultCode|||payload". RESULT_OK prints as -1
        // and RESULT_CANCELED as 0.
        String[] google = got.get(0).split("\\|\\|\\|");
        assertEquals("GoogleIABAgent.onActivityResult: 19764", google[0]);
        assertEquals("-1", google[1]);
        // The payload is Base64 of a marshalled Parcel holding the intent, so unmarshalling it and
        // reading the extra back shows the "sku" value survived.
        byte[] bytes = Base64.decode(google[2], Base64.DEFAULT);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        assertEquals("gem_7", ((Intent) parcel.readValue(Intent.class.getClassLoader())).getStringExtra("sku"));
        parcel.recycle();
        List<String> rest = new ArrayList<>();
        for (String message : got.subList(1, got.size())) {
            // Every OK result carries the same encoded payload, because the same intent is sent
            // each time. Replacing it with "<intent>" lets the whole list be compared as text. The
            // canceled result has an empty payload.
            rest.add(message.replace(google[2], "<intent>"));
        }
        assertEquals(Arrays.asList(
                "FacebookSNSAgent.onActivityResult: 19765|||0|||",
                "SamsungIAPAgent.onActivityResult: 19766|||-1|||<intent>",
                "SamsungIAPAgent.onActivityResult: 19767|||-1|||<intent>",
                "SmartIAPAgent.onActivityResult: 19768|||-1|||<intent>",
                "SmartIAPAgent.onActivityResult: 19769|||-1|||<intent>"), rest);
    }

    @Test
    public void newIntentsAndTheFirstResumeTellTheFacebookPlugin() throws Exception {
        // The flag is static and outlives earlier tests, so it is set to false to make this test's
        // first resume count as the first one.
        Field resumed = NPUnityPlayerActivityUtility.class.getDeclaredField("resumed");
        resumed.setAccessible(true);
        resumed.setBoolean(null, false);
        // The static holder is cleared for the same reason, so the later check sees only this
        // test's intent.
        ResultActivity.last = null;
        int before = agentMessages().size();

        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("fb100000000000001://authorize#a=1"));
        ActivityController<BaseActivity> controller =
                Robolectric.buildActivity(BaseActivity.class, launch).setup();
        // A second pause and resume adds no message, because only the first resume reports the
        // launch URI.
        controller.pause().resume();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fb100000000000001://page/2")));
        Intent notification = new Intent("notification").putExtra("notifyId", "n7");
        assertNull(ResultActivity.last);
        controller.newIntent(notification);

        assertEquals(Arrays.asList(
                "FacebookSNSAgent.onResume: fb100000000000001://authorize#a=1",
                "FacebookSNSAgent.onResume: fb100000000000001://page/2"),
                agentMessages().subList(before, agentMessages().size()));
        assertEquals(notification, ResultActivity.last);
    }
}
