/*
 * Stores a HashSet in one file; save trims a copy when a trimmer is set, leaving the set in memory
 * unchanged.
 */
package pl.wp.android.tools.database.nosqlsimpleserial;

import android.content.Context;

import java.util.HashSet;

public class DbHashSet<T> extends ADbData<HashSet<T>> {

	public DbHashSet(Context context, String fileName) {
		super(context, fileName);
	}

	@Override
	public HashSet<T> getDataInstance() {
		return new HashSet<T>();
	}
	
	@Override
	public void save() {
		if (mData != null && mTrimmer != null) {
			HashSet<T> temp = new HashSet<T>(mData);
			mTrimmer.trim(temp);
			saveToFile(mFileName, temp);
		} else {
			super.save();
		}
	}

}
