/*
 * Holds one fixture filled by Gson and serves it through IResult. It turns the raw status string
 * into EStatus, converts the seconds timestamp to milliseconds, and reads team names, logos and
 * scores by index from the teams list. Sorting orders by start time, with the id breaking ties.
 */
package pl.wp.sport.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.util.TextUtils2;

/**
 * One fixture or result, of teams or of a solo event. Natural order is by start time, then id.
 */
public class ResultUniversal implements IResult, Comparable<ResultUniversal>, Serializable {

    /**
     * Also breaks ties between fixtures with the same timestamp in compareTo.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("liveId")
    private long liveId;

    @SerializedName("liveblogId")
    private long liveblogId;

    /**
     * Seconds.
     */
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("discipline")
    private String discipline;

    @SerializedName("subdiscipline")
    private String subdiscipline;

    /**
     * finished, live, now or future (EStatus names); anything else reads as FINISHED.
     */
    @SerializedName("status")
    private String status;

    /**
     * May be null. getTeamsCount handles that, but the index getters do not.
     */
    @SerializedName("teams")
    private List<Team> teams;

    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String title;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getLiveId() {
        return liveId;
    }

    public long getLiveblogId() {
        return liveblogId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getTimestampMillis() {
        // Example: 1500000000 seconds becomes 1500000000000 ms; the multiplication is done in
        // long.
        return timestamp * 1000;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public Discipline getDisciplineAsEnum() {
        // Parsed again on every call; the raw string stays the stored value.
        return Discipline.fromString(discipline);
    }

    public String getSubdiscipline() {
        return subdiscipline;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public EStatus getStatusType() {
        return EStatus.getStatus(status);
    }

    @Override
    public void setStatusType(EStatus statusType) {
        // Writes the lower-case constant name, e.g. LIVE becomes "live", the same form as the
        // status values from the feed.
        status = statusType.name().toLowerCase();
    }

    public List<Team> getTeams() {
        return teams;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getTeamsCount() {
        // A null list counts as zero teams, so callers can check the count before indexing.
        return teams != null ? teams.size() : 0;
    }

    @Override
    public String getTeamScore(int index) {
        // The index must be below getTeamsCount. The score is turned into text with
        // String.valueOf.
        return String.valueOf(teams.get(index).getScore());
    }

    @Override
    public void setTeamScore(int index, int score) {
        // Changes the Team object held in the list, so later reads of the score see the new value.
        teams.get(index).setScore(score);
    }

    @Override
    public String getTeamName(int index) {
        return teams.get(index).getName();
    }

    @Override
    public String getTeamLogo(int index) {
        return teams.get(index).getLogo();
    }

    /**
     * The title, or "first - second" team names when there is none.
     */
    @Override
    public String getTitle() {
        // Example: a blank title with teams A and B gives "A - B". A blank title with fewer than
        // two teams is returned unchanged.
        if (TextUtils2.isBlank(title) && getTeamsCount() >= 2) {
            return getTeamName(0) + " - " + getTeamName(1);
        }
        return title;
    }

    @Override
    public int compareTo(ResultUniversal another) {
        // Long.compare avoids the overflow a subtraction could cause. With equal timestamps, ids 5
        // and 9 compare as negative.
        int result = Long.compare(timestamp, another.timestamp);
        return result != 0 ? result : Long.compare(id, another.id);
    }
}
