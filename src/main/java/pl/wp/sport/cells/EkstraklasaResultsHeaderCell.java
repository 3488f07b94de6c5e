package pl.wp.sport.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;

public class EkstraklasaResultsHeaderCell extends ACell {

    public EkstraklasaResultsHeaderCell(int queue, String subtitle) {
        // For example, queue 3 with subtitle "Runda" gives the text "3. Runda".
        CellElementText textQueue = new CellElementText(R.id.ekstraklasa_results_header_queue, queue + ". " + subtitle);
        this.addElements(textQueue);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_ekstraklasa_results_header;
    }
}
