/*
 * Holds one medal-table row read by Gson from the named JSON keys: position, name, discipline,
 * icon, and the gold, silver, bronze and all counts. It has no setters, so its getters expose
 * whatever the JSON supplied.
 */
package pl.wp.sport.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Medal implements Serializable {
    @SerializedName("position")
    private int position;
    @SerializedName("name")
    private String name;
    @SerializedName("discipline")
    private String discipline;
    @SerializedName("icon")
    private String icon;
    @SerializedName("gold")
    private int gold;
    @SerializedName("silver")
    private int silver;
    @SerializedName("bronze")
    private int bronze;
    @SerializedName("all")
    private int all;


    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getGold() {
        return gold;
    }

    public int getSilver() {
        return silver;
    }

    public int getBronze() {
        return bronze;
    }

    public int getAll() {
        return all;
    }

    public String getDiscipline() {
        return discipline;
    }

}
