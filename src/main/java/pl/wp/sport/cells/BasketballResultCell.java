/*
 * Builds one basketball table row from a Score, with element ids matching the
 * cell_table_result_basketball layout.
 */
package pl.wp.sport.cells;

import android.text.Html;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.results.Score;

/**
 * Basketball table row: position, team, games played and won-lost games.
 */
public class BasketballResultCell extends ACell {

    public BasketballResultCell(Score score) {
        // Unlike football rows, the position always sits on the plain circle in black text, with
        // no promotion or relegation colouring.
        this.addElements(new CellElementText(R.id.cell_result_position, "" + score.getPosition()).setTextColor(R.color.COLOR_BLACK));
        this.addElements(new CellElementImage(R.id.cell_result_position_image, R.drawable.background_circle_normal));
        // HTML entities in the name are decoded to plain text.
        this.addElements(new CellElementText(R.id.cell_result_name, Html.fromHtml(score.getName()).toString()));
        this.addElements(new CellElementImage(R.id.cell_result_icon, score.getIcon()));
        this.addElements(new CellElementText(R.id.cell_result_m, "" + score.getGames()));
        // Won and lost are joined by a dash, so 12 and 4 give "12-4".
        this.addElements(new CellElementText(R.id.cell_result_b, score.getWon() + "-" + score.getLost()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_result_basketball;
    }
}
