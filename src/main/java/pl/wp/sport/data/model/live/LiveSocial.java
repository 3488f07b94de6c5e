/*
 * Social-media post embedded in a live relation message, read by Gson. The site key becomes the
 * Type enum through a custom adapter, and the text goes through a trimming adapter on the way in.
 * Both adapters are declared on the fields, so they apply whenever this class is deserialized. The
 * materials key supplies the image list, and avatar supplies a single image.
 */
package pl.wp.sport.data.model.live;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pl.wp.sport.data.json.adapter.JsonAdapterLiveSocialType;
import pl.wp.sport.data.json.adapter.JsonAdapterTextTrimmer;
import pl.wp.sport.data.model.Image;

public class LiveSocial implements Serializable {

    @SerializedName("created_time")
    private long mCreationTimestamp;

    @SerializedName("site")
    @JsonAdapter(JsonAdapterLiveSocialType.class)
    private Type mType;

    @SerializedName("text")
    @JsonAdapter(JsonAdapterTextTrimmer.class)
    private String mText;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("materials")
    private List<Image> mImageList;

    @SerializedName("avatar")
    private Image mAvatar;

    public String getUsername() {
        return mUsername;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public Image getAvatar() {
        return mAvatar;
    }

    public long getCreationTimestamp() {
        return mCreationTimestamp;
    }

    public String getText() {
        return mText;
    }

    public Type getType() {
        return mType;
    }

    public List<Image> getImageList() {
        return mImageList;
    }

    /**
     * Source platform decoded from the site key by JsonAdapterLiveSocialType.
     */
    public enum Type {
        FACEBOOK,
        TWITTER,
        INSTAGRAM,
        UNKNOWN,
    }
}
