/*
 * Holds a season's standings as separate score lists for teams, drivers and jumpers, plus a map of
 * named groups. Only teams has a setter, and groups are handed out as a freshly sorted copy of the
 * map.
 */
package pl.wp.sport.data.model.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Table implements Serializable {

    private String season;

    private List<Score> teams;

    private List<Score> drivers;

    private List<Score> jumpers;

    private Map<String, List<Score>> groups;

    public String getSeason() {
        return season;
    }

    public void setTeams(List<Score> teams) {
        this.teams = teams;
    }

    public List<Score> getTeams() {
        return teams;
    }

    public List<Score> getDrivers() {
        return drivers;
    }

    public List<Score> getJumpers() {
        return jumpers;
    }

    public Map<String, List<Score>> getGroups() {
        // Builds a new TreeMap on every call, so keys come back in ascending String order and
        // changes to the returned map do not touch groups. The lists inside are the same objects
        // as in groups. When groups is null the result is an empty map, never null.
        TreeMap<String, List<Score>> sorted = new TreeMap<>();
        if (groups != null) {

            List<String> keys = new ArrayList<>(groups.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                sorted.put(key, groups.get(key));
            }
        }
        return sorted;
    }

    public static enum EnumGroup {

        drivers,

        teams,

        jumpers
    }

}
