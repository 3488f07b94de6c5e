package pl.wp.sport.cells;

import android.view.View;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.AdvertElement;

/**
 * List row holding an advert view made by the advert library. The view is moved into whichever
 * row shows this cell.
 */
public class AdvertCell extends ACell {

    public AdvertCell(View advertView) {
        addElements(new AdvertElement(R.id.cell_advert_common_id, advertView));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_advert_common_banner;
    }
}
