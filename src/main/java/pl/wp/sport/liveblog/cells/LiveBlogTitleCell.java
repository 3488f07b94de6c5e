/*
 * Builds a standalone live-blog title cell from a text and a background colour chosen by the
 * caller. Unlike the feed cells, it takes no feed and sets no tag.
 */
package pl.wp.sport.liveblog.cells;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.BackgroundElement;

public class LiveBlogTitleCell extends ACell {

    public LiveBlogTitleCell(String title, int backgroundColor) {
        addElements(new CellElementText(R.id.cell_live_blog_title_text, title));
        addElements(new BackgroundElement(R.id.cell_live_blog_title_container, backgroundColor));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_live_blog_title;
    }
}
