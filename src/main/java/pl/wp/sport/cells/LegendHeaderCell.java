package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;

/**
 * Static row with no elements; the layout is shown as inflated.
 */
public class LegendHeaderCell extends ACell {
    @Override
    public int getLayoutId() {
        return R.layout.cell_legend_header;
    }
}
