package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.results.Score;

public class ResultSkijumpGroupCell extends ACell {
    public ResultSkijumpGroupCell(Score score) {
        // Concatenating with "" turns the numbers into text.
        this.addElements(new CellElementText(R.id.cell_result_position, "" + score.getPosition()));
        this.addElements(new CellElementImage(R.id.cell_result_position_image, getPositionBackground(score.getPosition())));
        this.addElements(new CellElementText(R.id.cell_result_name, score.getName()));
        this.addElements(new CellElementImage(R.id.cell_result_icon, score.getIcon()));
        this.addElements(new CellElementText(R.id.cell_result_skijump_note, "" + score.getPoints()));
    }

    /**
     * Returns the normal circle for every position, so no placing is marked.
     */
    private int getPositionBackground(int position) {
        return R.drawable.background_circle_normal;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_result_skijump_group;
    }
}
