/*
 * Represents a single live blog entry with its text, type, creation time, pin flag and attached
 * articles, galleries or social post. Attachments are exposed as one item each through has/get
 * pairs. getMaterial picks a single article or gallery for display, and mustBeInWebView inspects
 * the raw text to decide how it can be rendered.
 */
package pl.wp.sport.data.model.liveblog;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pl.wp.sport.data.json.adapter.JsonAdapterLiveBlogFeedType;
import pl.wp.sport.data.model.live.LiveArticle;
import pl.wp.sport.data.model.live.LiveGallery;
import pl.wp.sport.data.model.live.LiveSocial;
import pl.wp.sport.data.model.live.RelationMaterial;

public class LiveBlogFeed implements Serializable {
    @SerializedName("id")
    private long mId;
    @SerializedName("type")
    @JsonAdapter(JsonAdapterLiveBlogFeedType.class)
    private LiveBlogFeedType mType;
    /**
     * Stored in seconds, while the getter and setter work in milliseconds.
     */
    @SerializedName("created")
    private long mTimestamp;
    @SerializedName("value")
    private String mText;
    /**
     * Accepts either "pinned" or "pined" as the key.
     */
    @SerializedName(value = "pinned", alternate = "pined")
    private boolean mIsPinned;
    @SerializedName("articles")
    private List<LiveArticle> mArticles;
    @SerializedName("galleries")
    private List<LiveGallery> mGalleries;
    @SerializedName("social")
    private LiveSocial mSocial;

    public LiveBlogFeed() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public LiveBlogFeedType getType() {
        return mType;
    }

    public void setType(LiveBlogFeedType type) {
        mType = type;
    }

    public long getTimestamp() {
        return mTimestamp * 1000;
    }

    /**
     * Integer division drops sub-second parts: setTimestamp(1500) stores 1, and getTimestamp then
     * returns 1000.
     */
    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp / 1000;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public boolean isPinned() {
        return mIsPinned;
    }

    public void setPinned(boolean pined) {
        mIsPinned = pined;
    }

    public boolean hasArticle() {
        return mArticles != null && mArticles.size() > 0;
    }

    /**
     * Returns only the first article and throws when the list is null or empty, so check
     * hasArticle first. getGallery follows the same rule with hasGallery.
     */
    public LiveArticle getArticle() {
        return mArticles.get(0);
    }

    public boolean hasGallery() {
        return mGalleries != null && mGalleries.size() > 0;
    }

    public LiveGallery getGallery() {
        return mGalleries.get(0);
    }

    public boolean hasMaterial() {
        return hasArticle() || hasGallery();
    }

    /**
     * An article takes priority over a gallery, and the result is null when neither is attached.
     */
    public RelationMaterial getMaterial() {
        if (hasArticle()) {
            return getArticle();
        } else if (hasGallery()) {
            return getGallery();
        }
        return null;
    }

    public boolean hasSocial() {
        return mSocial != null;
    }

    public LiveSocial getSocial() {
        return mSocial;
    }

    /**
     * A case-sensitive substring check for the opening of img, iframe, script or div tags. Null
     * text gives false.
     */
    public boolean mustBeInWebView() {
        return mText != null && (mText.contains("<img")
            || mText.contains("<iframe")
            || mText.contains("<script")
            || mText.contains("<div"));
    }

}
