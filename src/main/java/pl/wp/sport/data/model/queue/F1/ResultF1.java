/*
 * Holds a race result read from JSON: fromJson builds a new Gson on every call and fills raceName
 * and races straight from the matching JSON keys.
 */
package pl.wp.sport.data.model.queue.F1;

import com.google.gson.Gson;

import java.io.Reader;
import java.io.Serializable;
import java.util.List;

public class ResultF1 implements Serializable {

    public static ResultF1 fromJson(Reader jsonReader) {
        return new Gson().fromJson(jsonReader, ResultF1.class);
    }

    private String raceName;

    private List<Race> races;

    public String getRaceName() {
        return raceName;
    }

    public List<Race> getRaces() {
        return races;
    }

}
