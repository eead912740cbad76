// Stand-in for Google Play Games' quests result types, for running the plug-in without the real
// library (the calls themselves are in Games.Quests).
package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.Result;

public interface Quests {

    /** Load selectors: quests in that state (the same values as Quest's states). */
    int SELECT_UPCOMING = 1;
    int SELECT_OPEN = 2;
    int SELECT_ACCEPTED = 3;
    int SELECT_COMPLETED = 4;

    /** Load selector: completed quests whose current milestone is not claimed yet. */
    int SELECT_COMPLETED_UNCLAIMED = 101;

    interface LoadQuestsResult extends Result {
        QuestBuffer getQuests();
    }
}
