package pl.wp.sport.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An embedded video. Its tag inside the article's content HTML is replaced by an iframe playing src.
 */
public class Video implements Serializable {

    @SerializedName("src")
    private String src;

    @SerializedName("tag")
    private String tag;

    public String getSrc() {
        return src;
    }

    public String getReplaceTag() {
        return tag;
    }

    public String getAsIframe() {
        return "<iframe src=\"" + src + "\" width=\"100%\" frameborder=\"0\" allowfullscreen></iframe>";
    }
}
