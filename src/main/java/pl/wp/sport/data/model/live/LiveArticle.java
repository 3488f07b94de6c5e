package pl.wp.sport.data.model.live;

import com.google.a.a.c_2;

import java.io.Serializable;

import pl.wp.sport.data.model.Image;

/**
 * Article material for a relation; getType is extra and not part of RelationMaterial.
 */
public class LiveArticle implements Serializable, RelationMaterial {

    @c_2(a = "articleId")
    private long mId;

    @c_2(a = "categoryId")
    private long mCategoryId;

    @c_2(a = "articleTitle")
    private String mTitle;

    @c_2(a = "image")
    private Image mImage;

    @c_2(a = "articleType")
    private String mType;

    @Override
    public long getId() {
        return mId;
    }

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
