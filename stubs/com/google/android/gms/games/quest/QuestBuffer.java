// Stand-in for Google Play Games' quest buffer (a list of loaded quests), for running the plug-in
// without the real library.
package com.google.android.gms.games.quest;

import java.util.ArrayList;
import java.util.List;

public class QuestBuffer {

    private final List<Quest> quests;

    public QuestBuffer(List<? extends Quest> quests) {
        this.quests = new ArrayList<>(quests);
    }

    public int getCount() {
        return quests.size();
    }

    public Quest get(int index) {
        return quests.get(index);
    }

    /** Empties the buffer. */
    public void close() {
        quests.clear();
    }
}
