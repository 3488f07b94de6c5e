/*
 * Holds a result read from JSON, using a new Gson on every fromJson call: a place string plus a
 * map from result keys to lists of Jump entries.
 */
package pl.wp.sport.data.model.queue.skijumping;

import com.google.gson.Gson;

import java.io.Reader;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ResultSj implements Serializable {

    public static ResultSj fromJson(Reader jsonReader) {
        return new Gson().fromJson(jsonReader, ResultSj.class);
    }

    private String place;
    private Map<String, List<Jump>> results;

    public String getPlace() {
        return place;
    }

    public Map<String, List<Jump>> getResults() {
        return results;
    }

}
