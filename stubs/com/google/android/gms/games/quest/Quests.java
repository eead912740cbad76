// Stand-in for Google Play Games' quests result types, for running the plug-in without the real
// library (the calls themselves are in Games.Quests).
package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.Result;

public interface Quests {

    /** Load selector: completed quests whose current milestone is not claimed yet. */
    int SELECT_COMPLETED_UNCLAIMED = 101;

    interface LoadQuestsResult extends Result {
        QuestBuffer getQuests();
    }
}
