/*
 * Holds the number and score text of one match part, read by Gson. The number is also formatted
 * into a display label.
 */
package pl.wp.sport.data.model.live;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.wp.sport.R;

/**
 * The score of one part of a match (a volleyball set).
 */
public class PartScores implements Serializable {

    @SerializedName("partId")
    private int partId;

    @SerializedName("score")
    private String score;

    public int getPartId() {
        return partId;
    }

    public String getPartIdText(Context context) {
        // The part number fills the placeholder of the live_part_name string resource, e.g. partId
        // 3 gives that label with 3.
        return context.getString(R.string.live_part_name, partId);
    }

    public String getScore() {
        return score;
    }
}
