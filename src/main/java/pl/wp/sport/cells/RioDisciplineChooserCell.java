/*
 * Builds one row of a discipline chooser. The row has a checkbox drawable, checked or unchecked
 * according to isChosen, plus the discipline name and an icon. The icon is loaded from the
 * discipline's blue icon URL with a placeholder. When that URL is null, a fixed all-disciplines
 * drawable is used instead. No tag is set on the cell.
 */
package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.rio2016.RioDiscipline;

public class RioDisciplineChooserCell extends ACell {

    public RioDisciplineChooserCell(RioDiscipline discipline, boolean isChosen) {
        int checkboxResId;
        if(isChosen) {
            checkboxResId = R.drawable.ic_discipline_chooser_checked;
        } else {
            checkboxResId = R.drawable.ic_discipline_chooser_unchecked;
        }
        addElements(new CellElementImage(R.id.cell_rio_discipline_chooser_checkbox, checkboxResId));
        addElements(new CellElementText(R.id.cell_rio_discipline_chooser_name, discipline.getName()));

        final String iconUrl = discipline.getIconBlueUrl();
        // Only null selects the local drawable; any other value is passed to the image element as
        // a URL.
        if(iconUrl == null) {
            addElements(new CellElementImage(R.id.cell_rio_discipline_chooser_icon, R.drawable.ic_all_disciplines));
        } else {
            addElements(new CellElementImage(R.id.cell_rio_discipline_chooser_icon, iconUrl)
                    .setImagePlaceholder(R.drawable.ic_placeholder_discipline_blue));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_rio_discipline_chooser;
    }
}
