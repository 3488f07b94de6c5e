package pl.wp.sport.cells;

import pl.wp.android.tools.auxiliary.DateUtils;
import pl.wp.android.tools.auxiliary.TvDate;
import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;

public class MatchResultSpacerCell extends ACell {

    public MatchResultSpacerCell(String date) {
        this.addElements(new CellElementText(R.id.cell_title, date));
    }

    public MatchResultSpacerCell(int dateMode) {
        String date = getDateLabel(dateMode);

        this.addElements(new CellElementText(R.id.cell_title, date));
    }

    /**
     * Offset 0 gives "Dziś" and 1 gives "Wczoraj". Any other value formats today moved back that
     * many days as day-month-year; for example, 3 means three days ago. A negative value moves
     * forward instead, since applyDays gets -dateMode. Subclasses can override this method.
     */
    protected String getDateLabel(int dateMode) {
        String labelForSpacer = "Dziś";
        switch (dateMode) {
            case 0:
                labelForSpacer = "Dziś";
                break;
            case 1:
                labelForSpacer = "Wczoraj";
                break;
            default:
                labelForSpacer = DateUtils.sDateFormatterDMY.format(new TvDate().applyDays(-dateMode).getTime());
                break;
        }
        return labelForSpacer;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_match_result_spacer;

    }
}
