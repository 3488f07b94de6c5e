package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;

/**
 * Static column titles above a Formula 1 drivers' table; the layout is shown as inflated.
 */
public class TableHeaderF1SoloCell extends ACell {
    @Override
    public int getLayoutId() {
        return R.layout.cell_table_header_f1_solo;
    }
}
