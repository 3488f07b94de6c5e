package pl.wp.sport.cells;

import android.content.res.Resources;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementImage;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;

public class EmptyListCell extends ACell {

    /**
     * Each constant chooses one message resource. The two "not started" constants also choose the
     * timer drawable.
     */
    public enum EmptyListType {
        NO_DATA_LIVE_RELATION,
        NO_DATA_LIVE_BLOG,
        NO_DATA_UNIVERSAL,
        LIVE_RELATION_NOT_STARTED,
        LIVE_BLOG_NOT_STARTED,
        NO_SEARCH_RESULTS
    }

    public EmptyListCell(Resources resources, EmptyListType type) {
        // Every current constant sets textRes in the switch. A new constant also needs its own
        // case, because otherwise getString would receive 0.
        int textRes = 0;
        int drawableRes = R.drawable.ic_no_data;
        switch (type) {
            case NO_DATA_LIVE_RELATION:
                textRes = R.string.STR_RELATION_NO_DATA;
                break;
            case NO_DATA_LIVE_BLOG:
                textRes = R.string.STR_LIVE_BLOG_NO_DATA;
                break;
            case NO_DATA_UNIVERSAL:
                textRes = R.string.STR_NO_DATA;
                break;
            case LIVE_RELATION_NOT_STARTED:
                textRes = R.string.STR_RELATION_NOT_STARTED;
                drawableRes = R.drawable.ic_timer_empty_list;
                break;
            case LIVE_BLOG_NOT_STARTED:
                textRes = R.string.STR_LIVE_BLOG_NOT_STARTED;
                drawableRes = R.drawable.ic_timer_empty_list;
                break;
            case NO_SEARCH_RESULTS:
                textRes = R.string.STR_NO_SEARCH_RESULTS;
                break;
        }
        this.addElements(new CellElementImage(R.id.cell_empty_list_image, drawableRes));
        // The string is resolved here, once, so a later change of locale will not update an
        // existing cell.
        this.addElements(new CellElementText(R.id.cell_list_empty_info, resources.getString(textRes)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_empty_list;
    }
}
