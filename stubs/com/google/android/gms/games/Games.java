// Stand-in for Google Play Games' calls: achievements, leaderboards, events and quests kept in
// memory (static, readable and settable by a test or example), for running the plug-in without
// the real library. Every call needs a connected GoogleApiClient, as the real one does.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests.LoadQuestsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {

    // Actions of the screen intents, so a test can see which screen was started.
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_VIEW_QUESTS = "com.google.android.gms.games.VIEW_QUESTS";
    public static final String ACTION_VIEW_QUEST = "com.google.android.gms.games.VIEW_QUEST";
    public static final String EXTRA_QUEST_ID = "questId";
    public static final String EXTRA_QUEST_STATES = "questStates";

    private Games() {
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        check(client);
        return client.getAccountName();
    }

    /** Clears all the in-memory state (between tests). */
    public static void reset() {
        Achievements.unlocked.clear();
        Achievements.steps.clear();
        Leaderboards.scores.clear();
        Events.counts.clear();
        Quests.all.clear();
        Quests.claimedMilestones.clear();
        Quests.listeners.clear();
    }

    private static void check(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Achievements {
        /** Unlocked achievement ids. */
        public static final Set<String> unlocked = new HashSet<>();
        /** Steps added so far, per achievement id. */
        public static final Map<String, Integer> steps = new HashMap<>();

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            check(client);
            return new Intent(ACTION_VIEW_ACHIEVEMENTS);
        }

        public static void unlock(GoogleApiClient client, String id) {
            check(client);
            unlocked.add(id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            check(client);
            // Steps are never capped and never unlock the achievement here, unlike the service
            // once the total is reached.
            steps.merge(id, numSteps, Integer::sum);
        }
    }

    public static final class Leaderboards {
        /** Best (highest) score submitted, per leaderboard id. */
        public static final Map<String, Long> scores = new HashMap<>();

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            check(client);
            return new Intent(ACTION_VIEW_LEADERBOARDS);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            check(client);
            // A higher score always wins here; the service follows each leaderboard's order, where
            // lower can be better.
            scores.merge(leaderboardId, score, Math::max);
        }
    }

    public static final class Events {
        /** Total count, per event id. */
        public static final Map<String, Long> counts = new HashMap<>();

        public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            check(client);
            counts.merge(eventId, (long) incrementAmount, Long::sum);
        }
    }

    public static final class Quests {
        /** Quests by id, in the order added. */
        public static final Map<String, QuestEntity> all = new LinkedHashMap<>();
        /** Milestone ids claimed. */
        public static final Set<String> claimedMilestones = new HashSet<>();
        private static final Map<QuestUpdateListener, GoogleApiClient> listeners = new LinkedHashMap<>();

        /** Test/example helper: adds (or replaces) a quest. */
        public static void add(QuestEntity quest) {
            all.put(quest.getQuestId(), quest);
        }

        /**
         * Test/example helper: sets the quest's state to completed and tells the registered
         * listeners (on the main looper, those whose client is still connected).
         */
        public static void complete(String questId) {
            QuestEntity quest = all.get(questId);
            if (quest == null) {
                throw new IllegalArgumentException("no quest " + questId);
            }
            final QuestEntity done = new QuestEntity(quest.getQuestId(), quest.getName(),
                    Quest.STATE_COMPLETED, quest.getCurrentMilestone());
            all.put(questId, done);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Map.Entry<QuestUpdateListener, GoogleApiClient> e : new ArrayList<>(listeners.entrySet())) {
                    if (e.getValue().isConnected()) {
                        e.getKey().onQuestCompleted(done);
                    }
                }
            });
        }

        public static Intent getQuestIntent(GoogleApiClient client, String questId) {
            check(client);
            return new Intent(ACTION_VIEW_QUEST).putExtra(EXTRA_QUEST_ID, questId);
        }

        public static Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
            check(client);
            return new Intent(ACTION_VIEW_QUESTS).putExtra(EXTRA_QUEST_STATES, questSelectors);
        }

        /** The quests in one of the given states (101: completed, milestone not claimed). */
        public static PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors,
                int sortOrder, boolean forceReload) {
            check(client);
            // sortOrder and forceReload are ignored here; results keep the order the quests were
            // added, not the requested sort.
            List<Quest> found = new ArrayList<>();
            for (QuestEntity quest : all.values()) {
                for (int selector : questSelectors) {
                    if (selector == quest.getState() || (selector == com.google.android.gms.games.quest.Quests.SELECT_COMPLETED_UNCLAIMED
                            && quest.getState() == Quest.STATE_COMPLETED && quest.getCurrentMilestone() != null
                            && !claimedMilestones.contains(quest.getCurrentMilestone().getMilestoneId()))) {
                        found.add(quest);
                        break;
                    }
                }
            }
            final QuestBuffer buffer = new QuestBuffer(found);
            return new PendingResult<LoadQuestsResult>(() -> buffer);
        }

        /** Claims the milestone when it is the current one of a completed quest; else nothing. */
        public static void claim(GoogleApiClient client, String questId, String milestoneId) {
            // Nothing is returned here; the library returns a PendingResult of
            // ClaimMilestoneResult.
            check(client);
            QuestEntity quest = all.get(questId);
            if (quest != null && quest.getState() == Quest.STATE_COMPLETED && quest.getCurrentMilestone() != null
                    && quest.getCurrentMilestone().getMilestoneId().equals(milestoneId)) {
                claimedMilestones.add(milestoneId);
            }
        }

        /** One registration per listener; told only while its client is connected. */
        public static void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
            check(client);
            listeners.put(listener, client);
        }
    }
}
