/*
 * Extends ResultUniversal with a discipline id and final and Poland flags, and replaces the
 * mapping from the raw status string to EStatus.
 */
package pl.wp.sport.data.model.rio2016;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.wp.sport.data.model.EStatus;
import pl.wp.sport.data.model.ResultUniversal;

public class EventRio extends ResultUniversal implements Serializable {

    @SerializedName("disciplineId")
    private long disciplineId;

    @SerializedName("isFinal")
    private boolean isFinal;

    @SerializedName("isPoland")
    private boolean isPoland;

    public long getDisciplineId() {
        return disciplineId;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public boolean isPoland() {
        return isPoland;
    }

    /**
     * Maps "0" to FUTURE and "1" to LIVE. "2", any other value, and a null or empty status all
     * count as FINISHED, so an unknown code never reads as upcoming or live.
     */
    @Override
    public EStatus getStatusType() {
        if (TextUtils.isEmpty(getStatus())) {
            return EStatus.FINISHED;
        }
        switch (getStatus()) {
            case "0":
                return EStatus.FUTURE;
            case "1":
                return EStatus.LIVE;
            case "2":
            default:
                return EStatus.FINISHED;
        }
    }

}
