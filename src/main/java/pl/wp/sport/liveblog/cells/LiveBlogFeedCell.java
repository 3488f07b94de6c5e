/*
 * Turns one live-blog feed entry into a list cell. The constructor formats the entry's timestamp
 * as a Warsaw-time clock string, parses its HTML text and picks a background colour, then adds
 * time, text, pinned-marker and background elements to the feed layout. The feed is kept as the
 * cell's tag and read back through getTag and getFeed. Subclass constructors call one of these
 * constructors first, so these four elements come before any that a subclass adds.
 */
package pl.wp.sport.liveblog.cells;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.elements.CellElementClickable;
import pl.wp.android.tools.components.elements.CellElementText;
import pl.wp.sport.R;
import pl.wp.sport.cells.elements.BackgroundElement;
import pl.wp.sport.cells.elements.LinkTextElement;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;

public class LiveBlogFeedCell extends ACell {

    @Override
    public Object getTag() {
        // Returns the feed. getFeed reads super.getTag(), because calling this override from there
        // would recurse without end.
        return getFeed();
    }

    public LiveBlogFeedCell(LiveBlogFeed feed, boolean highlight, Resources resources) {
        this(feed, highlight, resources, false);
    }

    public LiveBlogFeedCell(LiveBlogFeed feed, boolean highlight, Resources resources, boolean hideFeedText) {

        setTag(feed);

        // The "kk" pattern counts hours 1 to 24, so 00:05 prints as "24:05". The formatter takes
        // the calendar's Warsaw zone, so the shown time does not depend on the device's zone.
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        calendar.setTimeInMillis(feed.getTimestamp());
        formatter.setTimeZone(calendar.getTimeZone());

        String date = formatter.format(calendar.getTime());
        Spanned text = Html.fromHtml(feed.getText());
        int backgroundColor = getBackgroundColor(feed, highlight, resources);

        addElements(new CellElementText(R.id.cell_live_blog_feed_time, date));
        addElements(new LinkTextElement(R.id.cell_live_blog_feed_text, text).setVisibility(hideFeedText ? View.GONE : View.VISIBLE));
        // A pinned entry shows the important marker, which has no click listener.
        addElements(new CellElementClickable(R.id.cell_live_blog_feed_important, null).setVisibility(feed.isPinned() ? View.VISIBLE : View.GONE));
        addElements(new BackgroundElement(R.id.cell_live_blog_feed_container, backgroundColor));
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_live_blog_feed;
    }

    public LiveBlogFeed getFeed() {
        return (LiveBlogFeed) super.getTag();
    }

    private int getBackgroundColor(LiveBlogFeed feed, boolean highlight, Resources resources) {
        int color;

        // Breaking entries ignore highlight: pinned gives light yellow, otherwise full yellow.
        // Other entries get light yellow when highlighted or pinned, for example highlight false
        // and pinned true, and are transparent otherwise.
        switch (feed.getType()) {
            case BREAKING:
            case BREAKING_BIGGER:
                color = feed.isPinned() ? resources.getColor(R.color.live_yellow_light) : resources.getColor(R.color.live_yellow);
                break;
            default:
                color = (highlight || feed.isPinned()) ? resources.getColor(R.color.live_yellow_light) : resources.getColor(R.color.transparent);
                break;
        }

        return color;
    }

}
