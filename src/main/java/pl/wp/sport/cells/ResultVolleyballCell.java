package pl.wp.sport.cells;

import android.text.Html;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.results.Score;

public class ResultVolleyballCell extends ACell {

    public ResultVolleyballCell(Score score) {
        this.addElements(new CellElementText(R.id.cell_result_position, "" + score.getPosition()).setTextColor(R.color.COLOR_BLACK));
        this.addElements(new CellElementImage(R.id.cell_result_position_image, getPositionBackground(score.getPosition())));
        // Markup in the name is stripped to plain text before display.
        this.addElements(new CellElementText(R.id.cell_result_name, Html.fromHtml(score.getName()).toString()));
        this.addElements(new CellElementImage(R.id.cell_result_icon, score.getIcon()));
        this.addElements(new CellElementText(R.id.cell_result_m, "" + score.getGames()));
        // The pair is written as won then lost; for example, goals 3 and lost goals 1 give "3 -
        // 1".
        this.addElements(new CellElementText(R.id.cell_result_b, score.getGoals() + " - " + score.getLostGoals()));
        this.addElements(new CellElementText(R.id.cell_result_p, "" + score.getPoints()));
    }

    /**
     * Returns the normal circle for every position, so no placing is marked.
     */
    private int getPositionBackground(int position) {
        return R.drawable.background_circle_normal;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_result_volleyball;
    }
}
