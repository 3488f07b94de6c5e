/*
 * Holds one row of a standings table. The fields are filled by field name when Gson parses it, for
 * example through EuroTable.fromJson, and they are exposed only through getters, with no setters.
 */
package pl.wp.sport.data.model.results;

import java.io.Serializable;

public class Score implements Serializable {

    private long articleId;
    /**
     * The numbered dataType fields carry no meaning in their names. The getters below give their
     * roles in order: dataType1 is won, 2 is lost, 3 is tied, 4 is goals and 5 is lost goals.
     */
    private int dataType1;
    private int dataType2;
    private int dataType3;
    private int dataType4;
    private int dataType5;
    private int position;
    private String name;
    private String icon;
    private int games;
    private int points;
    private int attendance;
    private int id;

    public int getWon() {
        return dataType1;
    }

    public int getLost() {
        return dataType2;
    }

    public int getTied() {
        return dataType3;
    }

    public int getGoals() {
        return dataType4;
    }

    public int getLostGoals() {
        return dataType5;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getGames() {
        return games;
    }

    public int getPoints() {
        return points;
    }

    public int getAttendance() {
        return attendance;
    }

    public int getId() {
        return id;
    }

    public long getArticleId() {
        return articleId;
    }
}
