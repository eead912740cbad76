// Stand-in for Google Play Games' quest update listener, for running the plug-in without the real
// library.
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
    void onQuestCompleted(Quest quest);
}
