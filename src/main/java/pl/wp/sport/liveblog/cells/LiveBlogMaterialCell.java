/*
 * Extends the feed cell with a material, such as an article or gallery, attached to the entry. It
 * shows the material's image and title and opens the material when its container is tapped. The
 * base constructor runs first and adds the time, text, marker and background elements. The
 * activity stored in the field is the one used to start the article screen on tap.
 */
package pl.wp.sport.liveblog.cells;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import pl.wp.android.tools.components.elements.CellElementClickable;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.live.LiveGallery;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;
import pl.wp.sport.util.TextUtils2;

public class LiveBlogMaterialCell extends LiveBlogFeedCell {

    private Activity activity;

    public LiveBlogMaterialCell(Activity activity, LiveBlogFeed feed, boolean highlight, Resources resources) {
        super(feed, highlight, resources);
        this.activity = activity;

        // The URL stays null, and the image view hidden, unless the material has an image with a
        // non-empty URL. getMaterial() must not return null here.
        String imageUrl = null;
        if (feed.getMaterial().getImage() != null && TextUtils2.isNotEmpty(feed.getMaterial().getImage().getUrl())) {
            imageUrl = feed.getMaterial().getImage().getUrl();
        }

        addElements(new CellElementImage(R.id.cell_live_blog_feed_material_image, imageUrl).setVisibility(imageUrl == null ? View.GONE : View.VISIBLE));
        addElements(new CellElementText(R.id.cell_live_blog_feed_material_title, feed.getMaterial().getTitle()));
        addElements(new CellElementClickable(R.id.cell_live_blog_feed_material_container,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type is chosen at tap time. A LiveGallery material wins; next comes
                        // an attached article of type "photoarticle"; anything else opens as a
                        // plain article.
                        boolean isGallery = feed.getMaterial() instanceof LiveGallery;
                        boolean isPhotoArticle = feed.hasArticle() && "photoarticle".equals(feed.getArticle().getType());

                        Material.Type type = isGallery ? Material.Type.GALLERY : (isPhotoArticle ? Material.Type.PHOTOARTICLE : Material.Type.ARTICLE);
                        ActivityArticle.startSingleArticle(LiveBlogMaterialCell.this.activity, feed.getMaterial().getId(), type, feed.getMaterial().getCategoryId(), "", 234986);
                    }
                }
        ));

    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_live_blog_feed_material;
    }

}
