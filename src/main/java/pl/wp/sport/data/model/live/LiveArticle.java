/*
 * Article attached to a live relation message, read by Gson from the articleId, categoryId,
 * articleTitle, image and articleType keys. It is exposed through RelationMaterial, so views can
 * handle it the same way as a gallery.
 */
package pl.wp.sport.data.model.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.wp.sport.data.model.Image;

public class LiveArticle implements Serializable, RelationMaterial {

    @SerializedName("articleId")
    private long mId;

    @SerializedName("categoryId")
    private long mCategoryId;

    @SerializedName("articleTitle")
    private String mTitle;

    @SerializedName("image")
    private Image mImage;

    @SerializedName("articleType")
    private String mType;

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Not part of RelationMaterial; callers need a LiveArticle reference to read it.
     */
    public String getType() {
        return mType;
    }

    @Override
    public long getCategoryId() {
        return mCategoryId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public Image getImage() {
        return mImage;
    }
}
