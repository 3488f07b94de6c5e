package pl.wp.sport.data.model.queue;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One round ("kolejka") of a league; its id selects the round's results.
 */
public class Queue implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("number")
    private int number;

    @SerializedName("active")
    private boolean active;

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public boolean isActive() {
        return active;
    }
}
