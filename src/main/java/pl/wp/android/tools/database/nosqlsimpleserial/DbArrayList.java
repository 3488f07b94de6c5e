/*
 * Stores an ArrayList in one file; when a trimmer is set, save trims a copy, so memory keeps every
 * item and only the trimmed list is written.
 */
package pl.wp.android.tools.database.nosqlsimpleserial;

import android.content.Context;

import java.util.ArrayList;

public class DbArrayList<T> extends ADbData<ArrayList<T>> {
	
	public DbArrayList(Context context, String fileName) {
		super(context, fileName);
	}
	
	@Override
	public ArrayList<T> getDataInstance() {
		return new ArrayList<T>();
	}
	
	@Override
	public void save() {
		if (mData != null && mTrimmer != null) {
			// The copy keeps the trimmer from dropping items from the list callers hold.
			ArrayList<T> temp = new ArrayList<T>(mData);
			mTrimmer.trim(temp);
			saveToFile(mFileName, temp);
		} else {
			super.save();
		}
	}

}
