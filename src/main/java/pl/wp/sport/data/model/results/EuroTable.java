/*
 * Holds six group standings, A to F, parsed from JSON by fromJson with a new Gson. Each group's
 * JSON key is the full literal label given in its SerializedName. A feed that names a group
 * differently leaves that list null, and getGroup then returns null for it.
 */
package pl.wp.sport.data.model.results;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;

public class EuroTable implements Serializable {

    public static EuroTable fromJson(Reader jsonReader) {
        return new Gson().fromJson(jsonReader, EuroTable.class);
    }

    @SerializedName("Euro 2016, gr. A")
    private ArrayList<Score> groupA;
    @SerializedName("Euro 2016, gr. B")
    private ArrayList<Score> groupB;
    @SerializedName("Euro 2016, gr. C")
    private ArrayList<Score> groupC;
    @SerializedName("Euro 2016, gr. D")
    private ArrayList<Score> groupD;
    @SerializedName("Euro 2016, gr. E")
    private ArrayList<Score> groupE;
    @SerializedName("Euro 2016, gr. F")
    private ArrayList<Score> groupF;

    public ArrayList<Score> getGroupA() {
        return groupA;
    }

    public ArrayList<Score> getGroupB() {
        return groupB;
    }

    public ArrayList<Score> getGroupC() {
        return groupC;
    }

    public ArrayList<Score> getGroupD() {
        return groupD;
    }

    public ArrayList<Score> getGroupE() {
        return groupE;
    }

    public ArrayList<Score> getGroupF() {
        return groupF;
    }

    /**
     * Maps a zero-based index to a group in A-to-F order; for example, 2 returns groupC. Any index
     * outside 0..5 throws IllegalStateException. A valid index can still return null when that
     * group was absent from the JSON.
     */
    public ArrayList<Score> getGroup(int index) {

        switch (index) {
            case 0:
                return groupA;
            case 1:
                return groupB;
            case 2:
                return groupC;
            case 3:
                return groupD;
            case 4:
                return groupE;
            case 5:
                return groupF;
            default:
                throw new IllegalStateException("group index should be 0 to 5");
        }
    }
}
