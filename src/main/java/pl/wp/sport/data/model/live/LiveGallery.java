package pl.wp.sport.data.model.live;

import com.google.a.a.c_2;

import java.io.Serializable;

import pl.wp.sport.data.model.Image;

/**
 * Gallery material for a relation; unlike LiveArticle it has no type field.
 */
public class LiveGallery implements Serializable, RelationMaterial {

    @c_2(a = "galleryId")
    private long mId;

    @c_2(a = "categoryId")
    private long mCategoryId;

    @c_2(a = "galleryTitle")
    private String mTitle;

    @c_2(a = "image")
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
