/*
 * Stores a HashMap in one file, trimming a copy on save when a trimmer is set so the in-memory map
 * stays whole.
 */
package pl.wp.android.tools.database.nosqlsimpleserial;

import android.content.Context;

import java.util.HashMap;

public class DbHashMap<K, V> extends ADbData<HashMap<K, V>> {

	public DbHashMap(Context context, String fileName) {
		super(context, fileName);
	}
	
	public HashMap<K, V> getDataInstance() {
		return new HashMap<K, V>();
	}

	@Override
	public void save() {
		if (mData != null && mTrimmer != null) {
			HashMap<K, V> temp = new HashMap<K, V>(mData);
			mTrimmer.trim(temp);
			saveToFile(mFileName, temp);
		} else {
			super.save();
		}
	}
	
	public void putAndSave(K key, V value) {
		get().put(key, value);
		// get() above loads the file first, so the whole map, not just this entry, is written.
		save();
	}

}
