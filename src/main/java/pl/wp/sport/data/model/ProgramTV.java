/*
 * Holds one TV schedule entry read by Gson. The SerializedName annotations map short JSON keys
 * such as chId, ts and endts onto the prefixed fields. Apart from plain accessors, the only
 * behaviour is the natural ordering used when sorting listings: earlier start first, with the
 * title as a tie-breaker.
 */
package pl.wp.sport.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProgramTV implements Serializable, Comparable<ProgramTV> {

    @SerializedName("id")
    protected long mId;

    @SerializedName("chId")
    protected long mChannelId;

    @SerializedName("ch")
    protected String mChannelName;

    @SerializedName("chLogo")
    protected String mChannelLogo;

    @SerializedName("discId")
    protected long mDisciplineId;

    @SerializedName("disc")
    protected String mDisciplineName;

    @SerializedName("title")
    protected String mTitle;

    /**
     * Start and end values are stored and compared as raw numbers; this class does no unit
     * conversion.
     */
    @SerializedName("ts")
    protected long mStartTimestamp;

    @SerializedName("endts")
    protected long mEndTimestamp;

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mId = id;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(final long channelId) {
        mChannelId = channelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(final String channelName) {
        mChannelName = channelName;
    }
    
    public String getChannelLogo() {
        return mChannelLogo;
    }

    public void setChannelLogo(final String channelLogo) {
        mChannelLogo = channelLogo;
    }

    public long getDisciplineId() {
        return mDisciplineId;
    }

    public void setDisciplineId(final long disciplineId) {
        mDisciplineId = disciplineId;
    }

    public String getDisciplineName() {
        return mDisciplineName;
    }

    public void setDisciplineName(final String disciplineName) {
        mDisciplineName = disciplineName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public long getStartTimestamp() {
        return mStartTimestamp;
    }

    public void setStartTimestamp(final long startTimestamp) {
        mStartTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return mEndTimestamp;
    }

    public void setEndTimestamp(final long endTimestamp) {
        mEndTimestamp = endTimestamp;
    }

    @Override
    public int compareTo(final ProgramTV another) {
        final long anotherStartTimestamp = another.getStartTimestamp();

        // Orders by start ascending and, only when starts are equal, by title using String
        // ordering. Starts 100 and 200 give -1 whatever the titles are, and equal starts with
        // titles "A" and "B" give a negative value. The result is 0 only when both start and title
        // match. This title must be non-null whenever starts are equal, because the tie-break
        // calls compareTo on it.
        return mStartTimestamp > anotherStartTimestamp ? 1 : mStartTimestamp < anotherStartTimestamp ? -1 : mTitle.compareTo(another.getTitle());
    }
}
