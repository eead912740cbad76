/*
 * Tests KBGoogleService, a shared instance that carries out numbered game-service actions, against
 * Games and GoogleApiClient test doubles. signIn resets those doubles, signs the service out and
 * back in and drains the game's messages, so each test starts signed in with nothing seen; stop
 * tears the activity down again. call runs an action and idles the main looper so posted work
 * finishes, sent returns only the replies since its last call, and started pops the next activity
 * launched for a result. As the tests use them, 10 signs in, 11 signs out, 12 and 13 open the
 * leaderboard and achievement screens, 14 unlocks, 15 increments, 16 submits a score, 21 an event,
 * 22 claims a quest, 23 opens the quest screen and 24 counts quests. Quest states read 2 open, 3
 * accepted and 4 completed.
 */
package com.solberen.lab.googleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.QuestEntity;
import com.solberen.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KBGoogleServiceTest {

    /**
     * getInstance returns the same service each time, so its sign-in state and unity params carry
     * between tests unless reset.
     */
    private final KBGoogleService games = KBGoogleService.getInstance();
    private ActivityController<BaseActivity> controller;
    /**
     * Position in the Unity log up to which sent has already looked.
     */
    private int seen;

    @Before
    public void signIn() throws Exception {
        Games.reset();
        GoogleApiClient.setConnectionHint(null);
        GoogleApiClient.setDeviceAccount("player@example.com");
        games.setUnityParams("PlayGames", "OnGames");
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Signing out first means the sign-in below always starts from a signed-out service,
        // whatever an earlier test left.
        call(11);
        call(10);
        // Drains the setup's own 2:true reply so tests see only what they cause.
        sent();
    }

    @After
    public void stop() {
        GoogleApiClient.setDeviceAccount(null);
        controller.pause().stop().destroy();
        games.setUnityParams(null, null);
    }

    private void call(int code, Object... args) throws Exception {
        games.callAction(code, args);
        ShadowLooper.idleMainLooper();
    }

    /** What the game got since the last look. */
    private List<String> sent() {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; seen < logs.size(); seen++) {
            if (logs.get(seen).msg.startsWith("PlayGames.OnGames: ")) {
                // 19 is the length of "PlayGames.OnGames: ", leaving just the code and its value,
                // such as 2:true.
                out.add(logs.get(seen).msg.substring(19));
            }
        }
        return out;
    }

    private IntentForResult started() {
        return shadowOf(controller.get()).getNextStartedActivityForResult();
    }

    private static void addQuest(String id, String name, int state) {
        // The milestone id is m- plus the quest id, which the claim tests look for.
        Games.Quests.add(new QuestEntity(id, name, state, new Milestone("m-" + id, new byte[] {1})));
    }

    @Test
    public void signInTellsTheGameAndSignOutMakesEveryCallDoNothing() throws Exception {
        // Setup already ran 11 and 10; repeating them shows a fresh sign-in replies 2:true and
        // makes the account name available.
        call(11);
        call(10);
        assertEquals(Arrays.asList("2:true"), sent());
        assertEquals("player@example.com", games.GetAccountName());

        call(11);
        assertFalse(games.IsSignInGameServices());
        assertEquals("", games.GetAccountName());
        addQuest("qOut", "Out", 4);
        call(12);
        call(13);
        call(14, "achOut");
        call(15, "achOut", "2");
        call(16, "lbOut", "10");
        call(21, "evOut", "1");
        call(22, "qOut");
        call(23);
        call(24);
        // Signed out, none of the actions reply, open a screen or touch the doubles' state.
        assertEquals(Collections.emptyList(), sent());
        assertNull(started());
        assertTrue(Games.Achievements.unlocked.isEmpty() && Games.Achievements.steps.isEmpty());
        assertTrue(Games.Leaderboards.scores.isEmpty() && Games.Events.counts.isEmpty());
        assertTrue(Games.Quests.claimedMilestones.isEmpty());

        // With no account on the device, sign-in fails and reports 2:false.
        GoogleApiClient.setDeviceAccount(null);
        call(10);
        assertEquals(Arrays.asList("2:false"), sent());
    }

    @Test
    public void unlockAndIncrementAchievements() throws Exception {
        call(14, "achA");
        call(14, "achB");
        call(15, "achC", "2");
        call(15, "achC", "3");
        assertEquals(new HashSet<>(Arrays.asList("achA", "achB")), Games.Achievements.unlocked);
        // Increments add up: 2 then 3 give achC 5 steps.
        assertEquals(Collections.singletonMap("achC", 5), Games.Achievements.steps);
    }

    @Test
    public void submitScores() throws Exception {
        call(16, "lbA", "1200");
        // 9000000000 is above the int range, so the score has to go through as a long.
        call(16, "lbB", "9000000000");
        assertEquals(1200L, (long) Games.Leaderboards.scores.get("lbA"));
        assertEquals(9000000000L, (long) Games.Leaderboards.scores.get("lbB"));
    }

    @Test
    public void submitEventsCountingOneForZeroOrLess() throws Exception {
        call(21, "evA", "3");
        call(21, "evA", "0");
        call(21, "evB", "-2");
        // evA gets 3 plus 1 for the 0, making 4; evB's -2 also counts as 1.
        assertEquals(4L, (long) Games.Events.counts.get("evA"));
        assertEquals(1L, (long) Games.Events.counts.get("evB"));
    }

    @Test
    public void screensOfAchievementsLeaderboardsAndQuests() throws Exception {
        call(13);
        IntentForResult screen = started();
        assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, screen.intent.getAction());
        // Achievements and leaderboards share request code 5001, while the quest screen below uses
        // 1.
        assertEquals(5001, screen.requestCode);
        call(12);
        screen = started();
        assertEquals(Games.ACTION_VIEW_LEADERBOARDS, screen.intent.getAction());
        assertEquals(5001, screen.requestCode);
        call(23);
        screen = started();
        assertEquals(Games.ACTION_VIEW_QUESTS, screen.intent.getAction());
        assertEquals(1, screen.requestCode);
    }

    @Test
    public void claimOnlyACompletedQuestWithThatId() throws Exception {
        addQuest("qDone", "Done", 4);
        addQuest("qOpen", "Open", 3);
        // An open quest, an unknown id and an empty id all claim nothing; only the completed qDone
        // yields its milestone.
        call(22, "qOpen");
        call(22, "qMissing");
        call(22, "");
        assertTrue(Games.Quests.claimedMilestones.isEmpty());
        call(22, "qDone");
        assertEquals(Collections.singleton("m-qDone"), Games.Quests.claimedMilestones);
    }

    @Test
    public void queryAvailableQuestsCountsAcceptedAndOpenOnes() throws Exception {
        addQuest("qA", "A", 3);
        addQuest("qB", "B", 2);
        addQuest("qC", "C", 4);
        call(24);
        // qA in state 3 and qB in state 2 count and completed qC does not, so the reply is 11:2.
        assertEquals(Arrays.asList("11:2"), sent());
    }

    @Test
    public void questCompletedWhileSignedInIsAnnouncedAndClaimed() throws Exception {
        addQuest("qSky", "Sky Race", 2);
        Games.Quests.complete("qSky");
        // Completion while signed in sends the announcement as 12 and the claimed quest id as 10,
        // and claims its milestone.
        assertEquals(Arrays.asList("12:You successfully completed quest Sky Race", "10:qSky"), sent());
        assertEquals(Collections.singleton("m-qSky"), Games.Quests.claimedMilestones);
    }

    @Test
    public void questScreenResultByState() throws Exception {
        int[] states = {4, 3, 2};
        for (int state : states) {
            call(23);
            Intent result = new Intent().putExtra("quest", new QuestEntity("q" + state, "Gold", state, null));
            shadowOf(controller.get()).receiveResult(started().intent, Activity.RESULT_OK, result);
        }
        // State 4 is claimed and reported as 10:q4, state 3 reports acceptance as 12, and state 2
        // sends nothing.
        assertEquals(Arrays.asList("10:q4", "12:Quest Gold accepted"), sent());
    }

    @Test
    public void theActivityConnectsOnStartAndDisconnectsOnStop() throws Exception {
        controller.pause().stop();
        // Stopping the activity disconnects; starting it again reconnects and reports 2:true.
        assertFalse(games.IsSignInGameServices());
        controller.restart().start().resume();
        assertEquals(Arrays.asList("2:true"), sent());
        // a new activity (the shared helper's setup refuses a second call) still connects
        controller.recreate();
        assertEquals(Arrays.asList("2:true"), sent());
        assertTrue(games.IsSignInGameServices());

        // After an explicit sign-out, restarting the activity does not reconnect and reports
        // nothing.
        call(11);
        controller.pause().stop().restart().start().resume();
        assertEquals(Collections.emptyList(), sent());
        assertFalse(games.IsSignInGameServices());

        Intent resolve = new Intent("resolve");
        // A RESULT_OK for RC_RESOLVE reconnects even after the game signed out.
        controller.get().startActivityForResult(resolve, GameHelper.RC_RESOLVE);
        shadowOf(controller.get()).receiveResult(resolve, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("2:true"), sent());
    }

    @Test
    public void connectionHintWithAQuestOpensItsScreen() throws Exception {
        restartWithHint(new Bundle());
        // A hint without a quest opens no screen.
        assertNull(started());
        Bundle hint = new Bundle();
        hint.putParcelable("quest", new QuestEntity("qHint", "Hinted", 3, null));
        restartWithHint(hint);
        IntentForResult screen = started();
        assertEquals(Games.ACTION_VIEW_QUEST, screen.intent.getAction());
        assertEquals("qHint", screen.intent.getStringExtra(Games.EXTRA_QUEST_ID));
        assertEquals(1, screen.requestCode);
    }

    private void restartWithHint(Bundle hint) {
        controller.pause().stop();
        // The hint is set while the activity is stopped so the connection made on start carries
        // it.
        GoogleApiClient.setConnectionHint(hint);
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }
}
