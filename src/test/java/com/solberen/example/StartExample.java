package com.solberen.example;

import com.solberen.activity.SODABaseActivity;
import com.solberen.lab.chat.KChatMgr;
import com.solberen.wske.server.WSKEServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the game's activity in Robolectric, the Android host, with the Unity
 * stand-in and the rewards backend stand-in; the rewards SDK loads its feature config, a game
 * script's calls open the chat bar, and what the game receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Started first so it holds the config when the activity asks for it.
        WSKEServer.start(RuntimeEnvironment.getApplication()).setConfig("{\"rewardsMenu\":true}");
        Robolectric.buildActivity(SODABaseActivity.class).setup();

        // The game script: where the chat bar answers, then open it with the keyboard.
        KChatMgr chat = KChatMgr.getInstance();
        chat.setUnityParams("ChatBar", "OnChatMessage");
        ShadowLooper.idleMainLooper();
        chat.callAction(1, new Object[] {"true"});
        ShadowLooper.idleMainLooper();
        // The feature config comes from the backend on another thread.
        for (int i = 0; i < 300
                && ShadowLog.getLogsForTag("Unity").stream().noneMatch(l -> l.msg.startsWith("SolberenSODA")); i++) {
            // Up to 300 rounds of 10 ms, about 3 s, until a SolberenSODA message arrives. The
            // looper runs each round to deliver it.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("[game] " + item.msg);
        }
    }
}
