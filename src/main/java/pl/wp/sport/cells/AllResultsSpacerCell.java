/*
 * A list cell that shows a title over a colored background, using the all-results spacer layout.
 */
package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.BackgroundElement;

public class AllResultsSpacerCell extends ACell {

    public AllResultsSpacerCell(String name, int color) {
        // The background element is added before the title; both are bound to view ids in
        // cell_all_results_spacer.
        this.addElements(new BackgroundElement(R.id.all_results_background, color, true));
        this.addElements(new CellElementText(R.id.all_results_title, name));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_all_results_spacer;
    }
}
