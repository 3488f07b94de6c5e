/*
 * Renders a feed entry's raw HTML text in an embedded web element. The base constructor is told to
 * hide its own parsed-text view, so the content does not appear twice.
 */
package pl.wp.sport.liveblog.cells;

import android.content.res.Resources;

import pl.wp.sport.R;
import pl.wp.sport.cells.elements.EmbeddedWebElement;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;

public class LiveBlogWebViewCell extends LiveBlogFeedCell {

    public LiveBlogWebViewCell(LiveBlogFeed feed, boolean highlight, Resources resources) {
        super(feed, highlight, resources, true);
        addElements(new EmbeddedWebElement(R.id.cell_live_blog_feed_web_view, feed.getText()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_live_blog_feed_web_view;
    }

}
