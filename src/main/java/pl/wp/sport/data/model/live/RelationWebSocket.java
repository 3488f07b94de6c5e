/*
 * Holds one live relation message received over a web socket and parsed by Gson, with custom
 * adapters for status and action. Besides plain getters, isImportant decides whether the message
 * counts as important. It combines the team list, the action and the type of the embedded feed
 * entry.
 */
package pl.wp.sport.data.model.live;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.json.adapter.JsonAdapterLiveBlogPushStreamAction;
import pl.wp.sport.data.json.adapter.JsonAdapterLiveStatus;
import pl.wp.sport.data.model.liveblog.LiveBlogWebSocket;
import pl.wp.sport.data.model.queue.Team;

public class RelationWebSocket implements Serializable {
    public static final int INVALID_PART_SCORE = -1;
    @SerializedName("id")
    private long mId;

    @SerializedName("status")
    @JsonAdapter(JsonAdapterLiveStatus.class)
    private Live.Status mStatus;

    @SerializedName("data")
    private Relation mFeed;

    @SerializedName("teams")
    private List<Team> mTeamList;

    @SerializedName("action")
    @JsonAdapter(JsonAdapterLiveBlogPushStreamAction.class)
    private LiveBlogWebSocket.Action mAction;

    /**
     * Starts at INVALID_PART_SCORE, so a value of -1 means that no part was set.
     */
    @SerializedName("actualPart")
    private int mActualMatchPart = INVALID_PART_SCORE;

    @SerializedName("partScores")
    private List<PartScores> mPartScores;

    public long getId() {
        return mId;
    }

    public Live.Status getStatus() {
        return mStatus;
    }

    public Relation getFeed() {
        return mFeed;
    }

    public LiveBlogWebSocket.Action getAction() {
        return mAction;
    }

    public List<Team> getTeamList() {
        return mTeamList;
    }

    public int getActualMatchPart() {
        return mActualMatchPart;
    }

    public List<PartScores> getPartScores() {
        return mPartScores;
    }

    /**
     * A non-empty team list makes any message important, and a STATUS action always does too. For
     * ADD, the feed must exist and have non-blank text. It then also needs either a type whose
     * isImportant is true or the backlighted flag. For example, ADD with a GOAL entry is
     * important, but ADD with a FOUL entry that is not backlighted is not. A null action, MODIFY
     * and DELETE give false.
     */
    public boolean isImportant() {
        boolean important = false;

        if (mTeamList != null && mTeamList.size() > 0) {
            important = true;
        } else if (mAction == null) {
            important = false;
        } else if (mAction != LiveBlogWebSocket.Action.STATUS) {
            if (mAction == LiveBlogWebSocket.Action.ADD) {
                if (mFeed == null) {
                    important = false;
                } else if (TextUtils2.isBlank(mFeed.getText())) {
                    important = false;
                } else if (mFeed.getType() != null && mFeed.getType().isImportant()) {
                    important = true;
                } else if (mFeed.isBacklighted()) {
                    important = true;
                } else {
                    important = false;
                }
            } else {
                important = false;
            }
        } else {
            important = true;
        }
        return important;
    }

}
