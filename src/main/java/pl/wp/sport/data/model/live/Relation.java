/*
 * One message in a live event feed, read by Gson with adapters for the integer backlight flag and
 * the type. The accessors resolve fallbacks between alternative fields: subtype overrides type,
 * text falls back to val, and an article is preferred over a gallery when both are attached.
 * Callers should check hasArticle or hasGallery before the single-item getters, which read the
 * first list element directly.
 */
package pl.wp.sport.data.model.live;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pl.wp.sport.data.json.adapter.JsonAdapterIntegerToBoolean;
import pl.wp.sport.data.json.adapter.JsonAdapterRelationType;

public class Relation implements Serializable {

    private String time;

    private int id;

    private String uid;

    /**
     * Accepts either the "val" or the "value" key.
     */
    @SerializedName(value = "val", alternate = "value")
    private String val;

    private String text;

    @JsonAdapter(JsonAdapterIntegerToBoolean.class)
    private boolean backlight;

    private List<LiveArticle> articles;

    private List<LiveGallery> galleries;

    @JsonAdapter(JsonAdapterRelationType.class)
    private RelationMessageType type;

    private String subtype;

    private LiveSocial social;

    public RelationMessageType getType() {
        // A non-null subtype is parsed with fromString and wins over the adapter-decoded type.
        return subtype != null ? RelationMessageType.fromString(subtype) : type;
    }

    public String getTime() {
        return time;
    }

    public String getText() {
        // An empty text counts as missing: text "" with val "Goal" returns "Goal", and when both
        // are empty the result is "".
        return text != null && text.length() > 0 ? text : val != null && val.length() > 0 ? val : "";
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public boolean mustBeInWebView() {
        // Decides on a substring check of val alone; text is never inspected.
        return val != null && (val.contains("<script") || val.contains("<div") || val.contains("<img") || val.contains("<iframe"));
    }

    public boolean isBacklighted() {
        return backlight;
    }

    public boolean hasArticle() {
        return articles != null && articles.size() > 0;
    }

    public LiveArticle getArticle() {
        return articles.get(0);
    }

    public boolean hasGallery() {
        return galleries != null && galleries.size() > 0;
    }

    public LiveGallery getGallery() {
        return galleries.get(0);
    }

    public boolean hasMaterial() {
        return hasArticle() || hasGallery();
    }

    /**
     * Returns null when no article or gallery is attached.
     */
    public RelationMaterial getMaterial() {
        RelationMaterial obj = null;

        if (hasArticle()) {
            obj = getArticle();
        } else if (hasGallery()) {
            obj = getGallery();
        }

        return obj;
    }

    public boolean hasSocial() {
        return social != null;
    }

    public LiveSocial getSocial() {
        return social;
    }
}
