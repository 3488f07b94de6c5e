/*
 * Shrinks a map of live relations keyed by id once it is above a maximum count, deleting only
 * relations whose timestamp is at least the configured number of days old, and logs the starting
 * size and each removal.
 */
package pl.wp.sport.data.db.trimmers;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.wp.android.tools.database.nosqlsimpleserial.ADbData;
import pl.wp.sport.data.model.live.Live;

/**
 * Class which trims relations small data.
 */
public class RelationsTrimmer implements ADbData.IDataTrimmer<HashMap<Long, Live>>
{
    private int mMaxElements;
    private int mMaxDays;

    public RelationsTrimmer(int maxElements, int maxDays)
    {
        mMaxElements = maxElements;
        mMaxDays = maxDays;
    }

    @Override
    public void trim(HashMap<Long, Live> map)
    {
        // This is a millisecond cutoff: maxDays 2 gives now minus 172,800,000.
        long removeTime = System.currentTimeMillis() - mMaxDays * 24 * 3600 * 1000L;
        int size = map.size();
        Log.d("trim", "[trim] trimming " + size);
        if (size > mMaxElements) {
            Iterator<Map.Entry<Long, Live>> iterator = map.entrySet().iterator();
            // Entries are removed through the iterator, which is needed when deleting during
            // iteration. The loop ends when the size reaches the limit or the entries run out, so
            // recent relations are never removed.
            while (iterator.hasNext() && size > mMaxElements) {
                Map.Entry<Long, Live> liveEntry = iterator.next();

                if (liveEntry.getValue().getTimestampMillis() <= removeTime) {
                    Log.d("trim", "[trim] removed relation");
                    iterator.remove();
                    size--;
                }
            }
        }
    }
}
