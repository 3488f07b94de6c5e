/*
 * Shows a feed entry with a social element built from the entry's social data. The element is
 * added after the base cell's time, text, marker and background, and the cell uses the social feed
 * layout.
 */
package pl.wp.sport.liveblog.cells;

import android.content.res.Resources;

import pl.wp.sport.R;
import pl.wp.sport.cells.elements.SocialElement;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;

public class LiveBlogSocialCell extends LiveBlogFeedCell {

    public LiveBlogSocialCell(LiveBlogFeed feed, boolean highlight, Resources resources) {
        super(feed, highlight, resources);
        addElements(new SocialElement(R.id.cell_live_blog_feed_social, feed.getSocial()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_live_blog_feed_social;
    }

}
