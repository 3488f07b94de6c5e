/*
 * Holds one team's entry as Gson reads it: id, name, logo, table points, match score, part score
 * and penalty, each with a plain getter and setter. The Java field names differ from the JSON
 * keys, so the SerializedName values are what must match the feed.
 */
package pl.wp.sport.data.model.queue;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.wp.sport.data.json.adapter.JsonAdapterNullableInteger;

public class Team implements Serializable {

    /**
     * Marks that no penalty was given. Gson builds Team through its implicit no-arg constructor,
     * so penalty starts at this value and keeps it when the JSON has no penalty key.
     */
    public static final int NONE_PENALTY = -69;

    @SerializedName("id")
    protected long mId;

    @SerializedName("name")
    protected String mName;

    /**
     * Gson accepts the logo under either the logo key or the icon key; serialization writes it as
     * logo.
     */
    @SerializedName(value = "logo", alternate = "icon")
    protected String mLogo;

    @SerializedName("points")
    protected int mPointAddedTable;

    @SerializedName("score")
    protected int mMatchScore;

    /**
     * Read through JsonAdapterNullableInteger rather than Gson's default int handling. Unlike the
     * other fields it is private, so subclasses can reach it only through getPartScore and
     * setPartScore.
     */
    @JsonAdapter(JsonAdapterNullableInteger.class)
    @SerializedName("partScore")
    private int mMatchPartScore;

    @SerializedName("penalty")
    protected int penalty = NONE_PENALTY;

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        this.mLogo = logo;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getPoints() {
        return mPointAddedTable;
    }

    public void setPoints(int points) {
        this.mPointAddedTable = points;
    }

    public int getScore() {
        return mMatchScore;
    }

    public void setScore(int score) {
        this.mMatchScore = score;
    }

    public int getPartScore() {
        return mMatchPartScore;
    }

    public void setPartScore(int partScore) {
        this.mMatchPartScore = partScore;
    }

    public int getPenalty() {
        return penalty;
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }
}
