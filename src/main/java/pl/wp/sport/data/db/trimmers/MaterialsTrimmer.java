/*
 * Shrinks a set of materials once it exceeds a maximum size, dropping only materials published at
 * least a given number of days ago, and logs how many were removed.
 */
package pl.wp.sport.data.db.trimmers;

import java.util.HashSet;
import java.util.Iterator;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.android.tools.database.nosqlsimpleserial.ADbData;
import pl.wp.sport.data.model.Material;

public class MaterialsTrimmer implements ADbData.IDataTrimmer<HashSet<Material>>
{
    private final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());

    private int mMaxElements;
    private int mMaxDays;

    public MaterialsTrimmer(int maxElements, int maxDays)
    {
        mMaxElements = maxElements;
        mMaxDays = maxDays;
    }

    @Override
    public void trim(HashSet<Material> materials)
    {
        // The cutoff is in seconds to match getPublished, unlike the millisecond map trimmers: 7
        // days gives now in seconds minus 604,800.
        long removeTime = System.currentTimeMillis() / 1000 - mMaxDays * 24 * 3600;
        int size = materials.size();
        if (size > mMaxElements) {
            Iterator<Material> iterator = materials.iterator();

            int trimmed = 0;
            // Stops as soon as the size reaches the limit. HashSet order decides which old
            // materials are dropped, and recent ones are kept even if the set stays too large.
            while (iterator.hasNext() && size > mMaxElements) {
                Material material = iterator.next();
                if (material.getPublished() <= removeTime) {
                    iterator.remove();
                    size--;
                    trimmed++;
                }
            }

            mLog.d("trimmed: " + trimmed);
        }
    }
}
