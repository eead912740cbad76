package com.solberen.example;

import com.solberen.activity.BaseActivity;
import com.solberen.lab.chat.KChatMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the game's activity in Robolectric, the Android host, with the Unity
 * stand-in; a game script's calls open the chat bar, and what the game receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(BaseActivity.class).setup();

        // The game script: where the chat bar answers, then open it with the keyboard.
        KChatMgr chat = KChatMgr.getInstance();
        chat.setUnityParams("ChatBar", "OnChatMessage");
        ShadowLooper.idleMainLooper();
        chat.callAction(1, new Object[] {"true"});
        ShadowLooper.idleMainLooper();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("[game] " + item.msg);
        }
    }
}
