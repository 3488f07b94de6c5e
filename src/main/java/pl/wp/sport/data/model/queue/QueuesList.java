/*
 * Holds a season and its list of Queue entries, which the JSON may deliver under either a queues
 * or a races key. getData and getActiveQueue choose between the two lists, so callers do not need
 * to check which key was present.
 */
package pl.wp.sport.data.model.queue;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueuesList implements Serializable {

    @SerializedName("season")
    private String season;

    @SerializedName("queues")
    private List<Queue> queues;

    @SerializedName("races")
    private List<Queue> races;

    public String getSeason() {
        return season;
    }

    public List<Queue> getQueues() {
        return queues;
    }

    public List<Queue> getRaces() {
        return races;
    }

    /**
     * Prefers queues over races when both are present. Returns a new empty list instead of null
     * when neither key was in the JSON, so the result can be iterated without a null check.
     */
    public List<Queue> getData() {
        if (queues != null) {
            return queues;
        } else if (races != null) {
            return races;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the first queue flagged active, scanning only queues, so entries under races are
     * never considered. Returns null when no queue is active or when queues is absent.
     */
    public Queue getActiveQueue() {
        if (queues != null) {
            for (int i = 0; i < queues.size(); i++) {
                if (queues.get(i).isActive()) {
                    return queues.get(i);
                }
            }
        }
        return null;
    }
}
