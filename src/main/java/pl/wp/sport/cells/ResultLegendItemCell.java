package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;

/**
 * One legend row under a table: a label (a position or a column letter), on the given circle
 * unless circleDrawable is 0, and its description.
 */
public class ResultLegendItemCell extends ACell {
    public ResultLegendItemCell(int circleDrawable, String label, String description, int textColor) {
        this.addElements(new CellElementText(R.id.cell_result_position, label).setTextColor(textColor));
        this.addElements(new CellElementImage(R.id.cell_result_position_image, circleDrawable)
                .setVisibility(circleDrawable == 0 ? View.INVISIBLE : View.VISIBLE));
        this.addElements(new CellElementText(R.id.cell_result_legend_description, description));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_result_legend_item;
    }
}
