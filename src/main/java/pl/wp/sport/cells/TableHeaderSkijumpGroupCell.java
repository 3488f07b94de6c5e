package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;

/**
 * Static column titles above a ski jumping team table; the layout is shown as inflated.
 */
public class TableHeaderSkijumpGroupCell extends ACell {
    @Override
    public int getLayoutId() {
        return R.layout.cell_table_header_skijump_group;
    }
}
