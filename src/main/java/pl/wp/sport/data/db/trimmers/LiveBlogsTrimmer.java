/*
 * Shrinks a map of live blogs keyed by id once it holds more than a maximum count, removing only
 * entries whose timestamp is at least a given number of days old.
 */
package pl.wp.sport.data.db.trimmers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.wp.android.tools.database.nosqlsimpleserial.ADbData;
import pl.wp.sport.data.model.liveblog.LiveBlog;

public class LiveBlogsTrimmer implements ADbData.IDataTrimmer<HashMap<Long, LiveBlog>>
{
    private int mMaxElements;
    private int mMaxDays;

    public LiveBlogsTrimmer(int maxElements, int maxDays)
    {
        mMaxElements = maxElements;
        mMaxDays = maxDays;
    }

    @Override
    public void trim(HashMap<Long, LiveBlog> map)
    {
        // The cutoff is in milliseconds: with 7 days it is now minus 604,800,000.
        long removeTime = System.currentTimeMillis() - mMaxDays * 24 * 3600 * 1000L;
        int size = map.size();
        if (size > mMaxElements) {
            Iterator<Map.Entry<Long, LiveBlog>> iterator = map.entrySet().iterator();
            // HashMap order is unspecified, so which old entries go first is arbitrary; if too few
            // entries are old, the map stays above the limit.
            while (iterator.hasNext() && size > mMaxElements) {
                Map.Entry<Long, LiveBlog> liveBlogEntry = iterator.next();
                if (liveBlogEntry.getValue().getTimestampMillis() <= removeTime) {
                    iterator.remove();
                    size--;
                }
            }
        }
    }
}
