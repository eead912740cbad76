// Stand-in for Google Play Games' parcelable quest, for running the plug-in without the real
// library.
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the Play Games quest entity, which also carries a description, images, timestamps, a type
 * and its game, this one holds only the id, name, state and current milestone.
 */
public class QuestEntity implements Quest, Parcelable {

    private final String questId;
    private final String name;
    private final int state;
    private final Milestone currentMilestone;

    /** currentMilestone may be null (nothing to claim). */
    public QuestEntity(String questId, String name, int state, Milestone currentMilestone) {
        this.questId = questId;
        this.name = name;
        this.state = state;
        this.currentMilestone = currentMilestone;
    }

    @Override
    public String getQuestId() {
        return questId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public Milestone getCurrentMilestone() {
        return currentMilestone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(questId);
        out.writeString(name);
        out.writeInt(state);
        out.writeInt(currentMilestone != null ? 1 : 0);
        if (currentMilestone != null) {
            out.writeString(currentMilestone.getMilestoneId());
            out.writeByteArray(currentMilestone.getCompletionRewardData());
        }
    }

    public static final Parcelable.Creator<QuestEntity> CREATOR = new Parcelable.Creator<QuestEntity>() {
        @Override
        public QuestEntity createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            int state = in.readInt();
            Milestone milestone = in.readInt() != 0 ? new Milestone(in.readString(), in.createByteArray()) : null;
            return new QuestEntity(id, name, state, milestone);
        }

        @Override
        public QuestEntity[] newArray(int size) {
            return new QuestEntity[size];
        }
    };
}
