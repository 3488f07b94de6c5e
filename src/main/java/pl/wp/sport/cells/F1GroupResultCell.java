package pl.wp.sport.cells;

import pl.wp.sport.R;
import pl.wp.sport.data.model.results.Score;

/**
 * Formula 1 constructors' table row: position, team, icon and points, as the drivers' row shows them.
 */
public class F1GroupResultCell extends F1SoloResultCell {

    public F1GroupResultCell(Score score) {
        super(score);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_result_f1_group;
    }
}
