/*
 * Caches entries in memory and writes each entry to a file named from the base file name plus the
 * key. Values are read from disk one key at a time, on a cache miss.
 */
package pl.wp.android.tools.database.nosqlsimpleserial;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// Every key is stored in its own file, loaded lazily on first access.
public class DbSpreadHashMap<K, V> extends ADbData<HashMap<K, V>> {

	public DbSpreadHashMap(Context context, String fileName) {
		super(context, fileName);
		// Set up front, so the inherited get() returns this map at once and never reads a file
		// named mFileName alone.
		mData = getDataInstance(); 
	}
	
	@Override
	public HashMap<K, V> getDataInstance() {
		return new HashMap<K, V>();
	}
	
	@Override
	public void save() {
		for(Map.Entry<K, V> entry : mData.entrySet()) {
			// Rewrites the file of every cached entry; keys not yet loaded are left as they are on
			// disk.
			saveToFile(createKeyFileName(entry.getKey()), entry.getValue());
		}
	}
	
	public void putAndSave(K key, V value) {
		mData.put(key, value);
		// A null value removes the key's existing file through saveToFile.
		saveToFile(createKeyFileName(key), value);
	}
	
	public V get(K key) {
		V value = mData.get(key);
		// A miss with no file stores nothing, so each later call for that key tries the disk
		// again.
		if (value == null && key != null) {
			value = (V) loadFromFile(createKeyFileName(key));
			if (value != null) {
				mData.put(key, value);
			}
		}
		return value;
	}
	
	private String createKeyFileName(K key) {
		// The key's toString() is appended directly, e.g. base "cache_" and key 42 give file
		// "cache_42".
		return mFileName + key.toString();
	}
}
