/*
 * Live event model read by Gson and exposed through the IResult interface, alongside its relation
 * messages and scores. Team data arrives either as a squads map keyed t1 and t2 or as a teams
 * list; the accessors prefer squads and fall back to the list. Title, time, live id and status all
 * delegate to the nested Info, so it must be present before any of them is called. The IResult
 * setters do nothing and getId returns -1, so values can be read but not changed through that
 * interface.
 */
package pl.wp.sport.data.model.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.wp.sport.data.model.EStatus;
import pl.wp.sport.data.model.IResult;
import pl.wp.sport.data.model.queue.Team;

public class Live implements Serializable, IResult {

    @SerializedName("partScores")
    private List<PartScores> partScores;

    @SerializedName("score")
    private Score score;

    @SerializedName("type")
    private String type;

    /**
     * Accepts either the "relations" or the "relation" JSON key.
     */
    @SerializedName(value = "relations", alternate = "relation")
    private List<Relation> relations;

    @SerializedName("teams")
    private List<Team> teams;

    @SerializedName("squads")
    private Map<String, Team> squads;

    private Info info;

    public List<PartScores> getPartScores() {
        return partScores;
    }

    public void setPartScores(final List<PartScores> partScore) {
        this.partScores = partScore;
    }

    public Info getInfo() {
        return info;
    }

    public Score getScore() {
        return score;
    }

    public void setScore(final Score score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    /**
     * True when there are no teams and the type is not volleyball; type must be non-null, because
     * isVolleyball calls a method on it.
     */
    public boolean isDiscipline() {
        return getTeamsCount() <= 0 && !isVolleyball();
    }

    public boolean isVolleyball() {
        return getType().equalsIgnoreCase("volleyball");
    }

    /**
     * Needs two or more teams counted from squads or the list, whereas hasTeams below looks only
     * at the list.
     */
    public boolean areTeams() {
        return 1 < getTeamsCount() && !isVolleyball();
    }

    /**
     * Returns a new empty list when relations are absent; changes to that list are not stored.
     */
    public List<Relation> getRelations() {
        return relations != null ? relations : new ArrayList<Relation>();
    }

    public Map<String, Team> getSquads() {
        return squads != null ? squads : new HashMap<String, Team>();
    }

    public boolean hasTeams() {
        return teams != null && teams.size() >= 2;
    }

    public void setRelations(final List<Relation> relations) {
        this.relations = relations;
    }

    public void sortRelationsById() {
        if (relations != null) {
            Collections.sort(relations, new Comparator<Relation>() {
                @Override
                public int compare(final Relation lhs, final Relation rhs) {
                    // Subtracts in reverse order so higher ids sort first: ids 3 and 7 give a
                    // difference of 4, so 7 comes before 3. The stored list is sorted in place.
                    int difference = rhs.getId() - lhs.getId();

                    return difference < 0 ? -1 : difference > 0 ? 1 : 0;
                }
            });
        }
    }

    @Override
    public void setStatusType(final EStatus status) {
        // Pusto
    }

    @Override
    public void setTeamScore(final int index, final int score) {
        // Pusto
    }

    @Override
    public long getId() {
        return -1;
    }

    @Override
    public long getLiveId() {
        return info.getLiveId();
    }

    public Team getTeam(final int index) {
        Team team = null;

        // Squads take precedence, and there only indices 0 and 1 map to t1 and t2, so any other
        // index returns null. Without squads the list is indexed directly, so it must be non-null
        // and the index in range.
        if (squads != null) {
            switch (index) {
                case 0:
                    team = squads.get("t1");
                    break;
                case 1:
                    team = squads.get("t2");
                    break;
            }
        } else {
            team = teams.get(index);
        }

        return team;
    }

    @Override
    public String getTeamName(final int index) {
        return getTeam(index).getName();
    }

    @Override
    public String getTeamScore(final int index) {
        String score = "";

        // Appending to an empty string turns whatever the score getters return into text. Without
        // a Score object, the team list supplies the value.
        if (this.score != null) {
            switch (index) {
                case 0:
                    score += this.score.getT1Score();
                    break;

                case 1:
                    score += this.score.getT2Score();
                    break;
            }
        } else {
            score += teams.get(index).getScore();
        }

        return score;
    }

    @Override
    public String getTeamLogo(final int index) {
        return getTeam(index).getLogo();
    }

    public Status getLiveStatus() {
        return info.getStatusType();
    }

    @Override
    public EStatus getStatusType() {
        // Defaults to FUTURE. STARTED and BREAK both report as LIVE, so a paused event counts as
        // running for IResult callers.
        EStatus result = EStatus.FUTURE;

        switch (info.getStatusType()) {
            case STARTED:
                result = EStatus.LIVE;
                break;

            case FINISHED:
                result = EStatus.FINISHED;
                break;

            case BREAK:
                result = EStatus.LIVE;
                break;

            case FUTURE:
                break;
        }

        return result;
    }

    @Override
    public String getTitle() {
        return info.getName();
    }

    @Override
    public int getTeamsCount() {
        // The squads size wins over the list when both exist; the count is 0 when neither does.
        return squads != null ? squads.size() : teams != null ? teams.size() : 0;
    }

    @Override
    public long getTimestampMillis() {
        return info.getDateMilis();
    }

    public enum Status {
        FUTURE,
        STARTED,
        FINISHED,
        BREAK,
    }
}
