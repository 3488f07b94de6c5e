/*
 * Gallery attached to a live relation message, mapped from the galleryId, galleryTitle, categoryId
 * and image keys. It is exposed through the same RelationMaterial contract as LiveArticle, so both
 * can be rendered by one code path.
 */
package pl.wp.sport.data.model.live;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.wp.sport.data.model.Image;

public class LiveGallery implements Serializable, RelationMaterial {

    @SerializedName("galleryId")
    private long mId;

    @SerializedName("categoryId")
    private long mCategoryId;

    @SerializedName("galleryTitle")
    private String mTitle;

    @SerializedName("image")
    private Image mImage;

    @Override
    public long getId() {
        return mId;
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
