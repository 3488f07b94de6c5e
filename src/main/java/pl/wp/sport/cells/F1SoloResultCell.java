/*
 * Builds one Formula 1 table row from a Score; F1GroupResultCell reuses this constructor and swaps
 * only the layout.
 */
package pl.wp.sport.cells;

import android.text.Html;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.results.Score;

/**
 * Formula 1 drivers' table row: position, driver, icon and points.
 */
public class F1SoloResultCell extends ACell {

    public F1SoloResultCell(Score score) {
        // Every position gets the plain circle with black text, so no place is coloured.
        this.addElements(new CellElementText(R.id.cell_result_position, "" + score.getPosition()).setTextColor(R.color.COLOR_BLACK));
        this.addElements(new CellElementImage(R.id.cell_result_position_image, R.drawable.background_circle_normal));
        // The name is decoded from HTML to plain text.
        this.addElements(new CellElementText(R.id.cell_result_name, Html.fromHtml(score.getName()).toString()));
        this.addElements(new CellElementImage(R.id.cell_result_icon, score.getIcon()));
        // Points are the only figure shown, because F1 rows have no games or goals column.
        this.addElements(new CellElementText(R.id.cell_result_p, "" + score.getPoints()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_result_f1_solo;
    }
}
