/*
 * Header data of a live event, filled by Gson, with a custom adapter for the status field: date in
 * epoch seconds, name, status and venue details. fromIResult builds a partial Info from any
 * IResult by mapping its EStatus to Live.Status and converting milliseconds to seconds. Fields it
 * does not set stay null or zero.
 */
package pl.wp.sport.data.model.live;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

import pl.wp.sport.data.json.adapter.JsonAdapterLiveStatus;
import pl.wp.sport.data.model.IResult;

public class Info implements Serializable {

    private long date;

    private String discipline;

    private long liveId;

    private String name;

    /**
     * The status is decoded by JsonAdapterLiveStatus rather than by default enum-name matching.
     */
    @JsonAdapter(JsonAdapterLiveStatus.class)
    private Live.Status status;

    private String stadium;

    private String url;

    private String subDisciplineIcon;

    private String subDisciplineName;

    public String getSubDisciplineIcon() {
        return subDisciplineIcon;
    }

    public void setSubDisciplineIcon(String subDisciplineIcon) {
        this.subDisciplineIcon = subDisciplineIcon;
    }

    public String getSubDisciplineName() {
        return subDisciplineName;
    }

    public void setSubDisciplineName(String subDisciplineName) {
        this.subDisciplineName = subDisciplineName;
    }

    public long getDate() {
        return date;
    }

    /**
     * The stored value is in seconds, so 1500 becomes 1500000 ms.
     */
    public long getDateMilis() {
        return date * 1000;
    }

    public long getLiveId() {
        return liveId;
    }

    public String getDiscipline() {
        return discipline;
    }

    public String getName() {
        return name;
    }

    public Live.Status getStatusType() {
        return status;
    }

    public void setStatusType(final Live.Status statusType) {
        this.status = statusType;
    }

    public String getStadium() {
        return stadium;
    }

    public String getUrl() {
        return url;
    }

    public static Info fromIResult(final IResult result) {
        final Info info = new Info();

        // Only the three listed statuses are mapped, and LIVE becomes STARTED. Any other value
        // leaves status null, and an Info built here is never BREAK.
        switch (result.getStatusType()) {
            case LIVE:
                info.status = Live.Status.STARTED;
                break;
            case FINISHED:
                info.status = Live.Status.FINISHED;
                break;
            case FUTURE:
                info.status = Live.Status.FUTURE;
                break;
        }

        // Integer division drops the sub-second part, so 1500999 ms becomes 1500 s, matching the
        // seconds-based storage read by getDateMilis.
        info.date = result.getTimestampMillis() / 1000;

        info.name = result.getTitle();

        return info;
    }
}
