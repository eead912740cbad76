// Stand-in for Google Play Games' quest type, for running the plug-in without the real library.
package com.google.android.gms.games.quest;

public interface Quest {
    int STATE_UPCOMING = 1;
    int STATE_OPEN = 2;
    int STATE_ACCEPTED = 3;
    int STATE_COMPLETED = 4;

    String getQuestId();

    String getName();

    int getState();

    Milestone getCurrentMilestone();
}
