package pl.wp.sport.cells;

import android.text.Html;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.results.Score;

public class ResultSpeedwayCell extends ACell {

    /**
     * teamCount is stored before any element is built, because both position helpers read it
     * during construction.
     */
    private int teamCount;

    public ResultSpeedwayCell(Score score, int teamCount) {
        this.teamCount = teamCount;
        this.addElements(new CellElementText(R.id.cell_result_position, "" + score. getPosition()).setTextColor(getPositionTextColor(score.getPosition())));
        this.addElements(new CellElementImage(R.id.cell_result_position_image, getPositionBackground(score.getPosition())));
        // Html.fromHtml followed by toString removes tags and decodes entities in the name,
        // leaving plain text.
        this.addElements(new CellElementText(R.id.cell_result_name, Html.fromHtml(score.getName()).toString()));
        this.addElements(new CellElementImage(R.id.cell_result_icon, score.getIcon()));
        this.addElements(new CellElementText(R.id.cell_result_m, "" + score.getGames()));
        this.addElements(new CellElementText(R.id.cell_result_b, "" + score.getLostGoals()));
        this.addElements(new CellElementText(R.id.cell_result_delta, "" + score.getGoals()));
        this.addElements(new CellElementText(R.id.cell_result_p, "" + score.getPoints()));
    }

    /**
     * Black text only on the normal circle band (5 up to teamCount-2); white on every colored
     * circle. With teamCount 8: positions 1–4 white, 5–6 black, 7–8 white. The method returns
     * color resource ids.
     */
    private int getPositionTextColor(int position) {
        if (position >= 5 && position < teamCount-1) {
            return R.color.COLOR_BLACK;
        } else {
            return R.color.COLOR_WHITE;
        }
    }

    /**
     * With teamCount 8: positions 1–4 green, 5–6 normal, 7 drop_playoff and 8 drop. The order of
     * the checks matters, because position < 5 wins even when it also equals teamCount-1.
     */
    private int getPositionBackground(int position) {
        if (position < 5) {
            return R.drawable.background_circle_green;
        } else if (position > teamCount-1) {
            return R.drawable.background_circle_drop;
        } else if (position == teamCount-1) {
            return R.drawable.background_circle_drop_playoff;
        } else {
            return R.drawable.background_circle_normal;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_result_speedway;
    }
}
