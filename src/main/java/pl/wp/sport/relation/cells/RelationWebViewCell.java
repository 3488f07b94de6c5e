/*
 * Renders the relation's raw HTML text in an embedded web element. Its visibility is the opposite
 * of the base text view's: when mustBeInWebView is true the web element shows and the parsed text
 * hides, and otherwise the reverse, so only one copy ever appears.
 */
package pl.wp.sport.relation.cells;

import android.content.res.Resources;
import android.view.View;

import pl.wp.sport.R;
import pl.wp.sport.cells.elements.EmbeddedWebElement;
import pl.wp.sport.data.model.live.Relation;

public class RelationWebViewCell extends RelationCell {

    public RelationWebViewCell(Relation relation, boolean highlight, Resources resources) {
        super(relation, highlight, resources);

        addElements(new EmbeddedWebElement(R.id.cell_relation_web_view, relation.getText())
                .setVisibility(relation.mustBeInWebView() ? View.VISIBLE : View.GONE));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_relation_with_web_view;
    }

}
