/*
 * Builds one row of a medal table by giving each view id of the cell_table_result_rio layout its
 * value from one Medal. Numbers become text by string concatenation.
 */
package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.data.model.Medal;

/**
 * Rio medal table row: position, flag, country or athlete, medal counts. Multimedalists also show
 * their discipline under the name.
 */
public class RioResultCell extends ACell {

    /**
     * The multimedalists flag only decides whether the discipline line is shown. Every other
     * element is added the same way for country and athlete tables.
     */
    public RioResultCell(Medal medal, boolean multimedalists) {
        this.addElements(new CellElementText(R.id.cell_result_position, "" + medal.getPosition()));
        this.addElements(new CellElementImage(R.id.cell_result_icon, medal.getIcon()));
        this.addElements(new CellElementText(R.id.cell_result_name, medal.getName()));
        // GONE rather than INVISIBLE, so a hidden discipline takes no space and the name is not
        // pushed up.
        this.addElements(new CellElementText(R.id.cell_result_discipline, medal.getDiscipline())
                .setVisibility(multimedalists ? View.VISIBLE : View.GONE));
        this.addElements(new CellElementText(R.id.cell_result_gold, "" + medal.getGold()));
        this.addElements(new CellElementText(R.id.cell_result_silver, "" + medal.getSilver()));
        this.addElements(new CellElementText(R.id.cell_result_bronze, "" + medal.getBronze()));
        // The total sits after the gold, silver and bronze columns.
        this.addElements(new CellElementText(R.id.cell_result_all, "" + medal.getAll()));
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every view id used in the constructor.
        return R.layout.cell_table_result_rio;
    }
}
