/*
 * Extends the relation cell with an attached material, such as an article or gallery. It shows the
 * material's image and title and opens the material when its container is tapped. The base
 * constructor first adds the background, text, icon and time elements. The activity stored in the
 * field starts the article screen on tap, and the fixed numeric argument passed there differs from
 * the one in the live-blog material cell.
 */
package pl.wp.sport.relation.cells;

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
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.util.TextUtils2;

public class RelationMaterialCell extends RelationCell {

    private Activity activity;

    public RelationMaterialCell(Activity activity, Relation relation, boolean highlight, Resources resources) {
        super(relation, highlight, resources);
        this.activity = activity;

        // The URL stays null, and the image view hidden, unless the material has an image with a
        // non-empty URL. getMaterial() must not return null here.
        String imageUrl = null;
        if (relation.getMaterial().getImage() != null && TextUtils2.isNotEmpty(relation.getMaterial().getImage().getUrl())) {
            imageUrl = relation.getMaterial().getImage().getUrl();
        }

        addElements(new CellElementImage(R.id.cell_relation_material_image, imageUrl).setVisibility(imageUrl == null ? View.GONE : View.VISIBLE));
        addElements(new CellElementText(R.id.cell_relation_material_title, relation.getMaterial().getTitle()));
        addElements(new CellElementClickable(R.id.cell_relation_material_container,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type is chosen at tap time. A LiveGallery material wins; next comes
                        // an attached article of type "photoarticle"; anything else opens as a
                        // plain article.
                        boolean isGallery = relation.getMaterial() instanceof LiveGallery;
                        boolean isPhotoArticle = relation.hasArticle() && "photoarticle".equals(relation.getArticle().getType());

                        Material.Type type = isGallery ? Material.Type.GALLERY : (isPhotoArticle ? Material.Type.PHOTOARTICLE : Material.Type.ARTICLE);
                        ActivityArticle.startSingleArticle(RelationMaterialCell.this.activity, relation.getMaterial().getId(), type, relation.getMaterial().getCategoryId(), "", 234981);
                    }
                }
        ));

    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_relation_material;
    }

}
