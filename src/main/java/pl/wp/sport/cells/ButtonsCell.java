package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementClickable;
import pl.wp.sport.R;

public class ButtonsCell extends ACell {

    private long competitionId;

    public ButtonsCell(View.OnClickListener onClickListener, long competitionId) {
        this.competitionId = competitionId;
        // Only ids 1732, 10863 and 17960 add clickable elements. Any other id leaves the cell with
        // no click targets.
        switch ((int)this.competitionId) {
            case 1732:
                this.addElements(new CellElementClickable(R.id.ekstraklasa_buttons_schedule, onClickListener));
                this.addElements(new CellElementClickable(R.id.ekstraklasa_buttons_results, onClickListener));
                break;
            case 10863:
                this.addElements(new CellElementClickable(R.id.euro_buttons_results, onClickListener));
                this.addElements(new CellElementClickable(R.id.euro_buttons_tv, onClickListener));
                break;
            case 17960:
                this.addElements(new CellElementClickable(R.id.rio_button_schedule, onClickListener));
                this.addElements(new CellElementClickable(R.id.rio_button_medals, onClickListener));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // The ekstraklasa layout is the fallback, so it serves both id 1732 and any unknown id.
        // The cases here must stay in step with the constructor's ids.
        int layoutId = R.layout.cell_ekstraklasa_buttons;
        switch ((int)competitionId) {
            case 10863:
                layoutId = R.layout.cell_euro_buttons;
                break;
            case 17960:
                layoutId = R.layout.cell_rio_buttons;
                break;
        }
        return layoutId;
    }
}
