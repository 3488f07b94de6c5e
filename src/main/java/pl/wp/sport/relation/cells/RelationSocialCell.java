/*
 * Shows a relation message with a social element built from its social data. The element is added
 * after the base cell's background, text, icon and time, and the cell uses the social relation
 * layout.
 */
package pl.wp.sport.relation.cells;

import android.content.res.Resources;

import pl.wp.sport.R;
import pl.wp.sport.cells.elements.SocialElement;
import pl.wp.sport.data.model.live.Relation;

public class RelationSocialCell extends RelationCell {

    public RelationSocialCell(Relation relation, boolean highlight, Resources resources) {
        super(relation, highlight, resources);

        addElements(new SocialElement(R.id.cell_relation_social, relation.getSocial()));

    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_relation_social;
    }

}
