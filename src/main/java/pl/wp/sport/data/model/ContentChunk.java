package pl.wp.sport.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One HTML paragraph of an article's content.
 */
public class ContentChunk implements Serializable {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
