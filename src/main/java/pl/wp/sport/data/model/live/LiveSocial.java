package pl.wp.sport.data.model.live;

import com.google.a.a.b_2;
import com.google.a.a.c_2;

import java.io.Serializable;
import java.util.List;

import pl.wp.sport.data.json.adapter.JsonAdapterLiveSocialType;
import pl.wp.sport.data.json.adapter.JsonAdapterTextTrimmer;
import pl.wp.sport.data.model.Image;

/**
 * Social-media entry in a live relation. The fields have no setters or initializers, so any that
 * are absent stay null or 0, including the image list and avatar.
 */
public class LiveSocial implements Serializable {

    @c_2(a = "created_time")
    private long mCreationTimestamp;

    @c_2(a = "site")
    @b_2(a = JsonAdapterLiveSocialType.class)
    private Type mType;

    @c_2(a = "text")
    @b_2(a = JsonAdapterTextTrimmer.class)
    private String mText;

    @c_2(a = "username")
    private String mUsername;

    @c_2(a = "author")
    private String mAuthor;

    @c_2(a = "materials")
    private List<Image> mImageList;

    @c_2(a = "avatar")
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

    public enum Type {
        FACEBOOK,
        TWITTER,
        INSTAGRAM,
        UNKNOWN,
    }
}
