package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;

public class MatchResultCategoryCell extends ACell {

    public MatchResultCategoryCell(String category) {
        // The category string is used as given for the title view.
        this.addElements(new CellElementText(R.id.cell_title, category));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_match_result_category;

    }
}
