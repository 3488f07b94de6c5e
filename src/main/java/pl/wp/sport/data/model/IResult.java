/*
 * Contract for a match result, with per-team data addressed by an index bounded by getTeamsCount;
 * scores are written as int but read back as String.
 */
package pl.wp.sport.data.model;

public interface IResult {

    long getId();
    long getLiveId();
    long getTimestampMillis();
    EStatus getStatusType();

    int getTeamsCount();
    String getTeamScore(int index);
    String getTeamName(int index);
    String getTeamLogo(int index);
    String getTitle();

    void setStatusType(EStatus statusType);
    void setTeamScore(int index, int score);
}
