/*
 * Builds a schedule button cell whose clickable view and layout depend on the league id. League
 * 17960 binds the click listener to rio_tv_button_single and uses the cell_rio_tv_button layout.
 * Every other id binds ekstraklasa_buttons_schedule_single and uses the ekstraklasa schedule
 * layout.
 */
package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementClickable;
import pl.wp.sport.R;

public class ScheduleButtonCell extends ACell {

    /**
     * Kept so that getLayoutId, called later, picks the layout that holds the button bound in the
     * constructor.
     */
    private long leagueId;

	public ScheduleButtonCell(View.OnClickListener clickListener, long leagueId) {
		super();
        this.leagueId = leagueId;
        // The id is cast to int for the switch, so only its low 32 bits are compared.
        switch ((int)this.leagueId) {
            // Rio league
            case 17960: {
                addElements(new CellElementClickable(R.id.rio_tv_button_single, clickListener));
                break;
            }

            // Ekstraklasa league
            case 1732: {
                // Binds the same view as the default case.
                addElements(new CellElementClickable(R.id.ekstraklasa_buttons_schedule_single, clickListener));
                break;
            }

            default: {
                addElements(new CellElementClickable(R.id.ekstraklasa_buttons_schedule_single, clickListener));
                break;
            }
        }

	}

	@Override
	public int getLayoutId() {
        int layout = R.layout.cell_ekstraklasa_schedule_button;
        // Must agree with the constructor's switch: 17960 here pairs with rio_tv_button_single
        // there.
        switch ((int)this.leagueId) {
            case 17960: {
                layout = R.layout.cell_rio_tv_button;
                break;
            }
        }

        return layout;
	}
}
