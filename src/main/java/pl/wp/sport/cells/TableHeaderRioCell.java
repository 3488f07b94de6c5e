package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;

/**
 * Column titles above a Rio medal table; the first column is named by the caller ("Kraj" or
 * "Zawodnik").
 */
public class TableHeaderRioCell extends ACell {
    public TableHeaderRioCell(String firstColumnTitle) {
        this.addElements(new CellElementText(R.id.cell_result_name, firstColumnTitle));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_table_header_rio;
    }
}
