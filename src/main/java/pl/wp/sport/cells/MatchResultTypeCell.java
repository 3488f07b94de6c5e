package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.ColoredTextElement;

public class MatchResultTypeCell extends ACell {

    public MatchResultTypeCell(String title, int color, String description) {
        // The color is applied to the title only; the description uses the layout's own style.
        this.addElements(new ColoredTextElement(R.id.cell_title, title, color));
        this.addElements(new CellElementText(R.id.cell_subtitle, description));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_match_result_type;
    }
}
