/*
 * Keeps one collection per named file, written with Java object serialization into a private app
 * directory. get() loads lazily on its first call, falls back to getDataInstance() when the file
 * is missing or unreadable, and runs the optional trimmer on what it loaded. save() writes mData
 * back through saveToFile. Each write goes to a ".part" sibling that is renamed over the target
 * only after a complete write. forceClose drops the cached value, so the next get() reads the file
 * again.
 */
package pl.wp.android.tools.database.nosqlsimpleserial;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pl.wp.android.tools.auxiliary.XdLog;

public abstract class ADbData<T> {
	
	/**
	 * Every subclass reads and writes inside this one directory, obtained through Context.getDir.
	 */
	private static final String FILES_DIRECTORY = "StubDatabaseManager";
	
	/**
	 * Null means not yet loaded or dropped by forceClose; get() fills it on demand.
	 */
	protected T mData;
	private final AtomicInteger mLock = new AtomicInteger(0);
	protected final String mFileName;
	private final Context mContext;
	
	protected XdLog Log = XdLog.getInstance(this.getClass().getSimpleName());
	/**
	 * Optional; while null, loading and saving skip trimming.
	 */
	protected IDataTrimmer<T> mTrimmer;
	
	// CONSTRUCTOR ===========================================================================================
	
	public ADbData(Context context, String fileName) {
		mContext = context;
		mFileName = fileName;
	}
	
	// ABSTRACT METHODS ======================================================================================
	
	public abstract T getDataInstance();	
	
	// MODIFICATORS ==========================================================================================
	
	public void forceClose() {
		// Changes not yet saved are lost; the next get() reloads from disk.
		mData = null;
	}
	
	// PUBLIC METHODS ========================================================================================
	
	public IDataTrimmer<T> getTrimmer() {
		return mTrimmer;
	}
	
	public void setTrimmer(IDataTrimmer<T> trimmer) {
		mTrimmer = trimmer;
	}
	
	public T get() {
		if (mData == null) {
			// Unchecked cast: the object is whatever was last serialized under mFileName.
			mData = (T) loadFromFile(mFileName, getDataInstance());
			if (mTrimmer != null) {
				// Trimming runs only on a fresh load, not on each call, and edits the loaded
				// collection in place.
				mTrimmer.trim(mData);
			}
		}
		return mData;
	}
	
	public void trimData() {
		if (mData != null && mTrimmer != null) {
			mTrimmer.trim(mData);
		}		
	}
	
	public boolean isNull() {
		return (mData == null) ? true : false;
	}
	
	public AtomicInteger getLock() {
		return mLock;
	}
	
	public void save() {
		if (mData != null) {
			// With no loaded data nothing is written, so the existing file stays as it was.
			saveToFile(mFileName, mData);
		}
	}
	
	// PROTECTED METHODS ==============================================================================
	
	protected void saveToFile(String fileName, Object object) {
		
		Log.i("saveToFile(" + fileName + ")");
		long d = System.currentTimeMillis();
		
		if (fileName == null || object == null) {
			Log.i(FILES_DIRECTORY, "Saving null! " + fileName + " = " + object);
		} else {
			if (object instanceof HashMap) {
				HashMap<?, ?> map = (HashMap<?, ?>) object;
				Log.i("Saving HashMap: " + map.size());
			} else if (object instanceof List) {
				List<?> list = (List<?>) object;
				Log.i("Saving List: " + list.size());
			} else if (object instanceof HashSet) {
				HashSet<?> set = (HashSet<?>) object;
				Log.i("Saving HashSet: " + set.size());
			}
		}
		
		File directory = mContext.getDir(FILES_DIRECTORY, Context.MODE_PRIVATE);
		File file = new File(directory, fileName);
		// Temporary target for the write, e.g. "news" becomes "news.part" in the same directory.
		File part = new File(directory, fileName + ".part");
		ObjectOutputStream oos = null;
		
		try {
			// saving null over an existing file removes that file
			if (object == null && file.exists()) {
				boolean deleted = file.delete();
				Log.i("Deleting file: " + fileName + " = " + deleted);
			} else {
				oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(part)));
				oos.writeObject(object);
				// Closing before the rename flushes the buffered bytes, so the renamed file is
				// complete.
				oos.close();
				// Only a whole write replaces the file, so a failed one keeps the saved data.
				if (!part.renameTo(file)) {
					throw new IOException("Cannot replace " + file);
				}
				Log.i("File size: " + file.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Removes any partial file; the real file is untouched. The caller is not told the
			// save failed.
			part.delete();
		} finally {
			closeStreamSafely(oos);
		}
		
		d = System.currentTimeMillis() - d;
	}
	
	protected Object loadFromFile(String fileName) {
		
		Log.i("loadFromFile(" + fileName + ")");
		long d = System.currentTimeMillis();
		
		File directory = mContext.getDir(FILES_DIRECTORY, Context.MODE_PRIVATE);
		File file = new File(directory, fileName);
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object object = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(new BufferedInputStream(fis));
			object = ois.readObject();
			if (object instanceof HashMap) {
				HashMap<?, ?> map = (HashMap<?, ?>) object;
				Log.i("Loading HashMap: " + map.size());
			} else if (object instanceof List) {
				List<?> list = (List<?>) object;
				Log.i("Loading List: " + list.size());
			}
		} catch (Exception e) {
			// A missing file, corrupt bytes or a class that no longer matches all end here and
			// yield null.
			Log.w("Cannot load: " + file.toString());
			object = null;
		} finally {
			closeStreamSafely(ois);
			// Closed separately because, if the ObjectInputStream constructor throws while reading
			// the stream header, ois stays null and only fis is open.
			closeStreamSafely(fis);
		}
		
		d = System.currentTimeMillis() - d;
		
		return object;
	}
	
	/**
	 * A missing or unreadable file, or a stored null, returns emptyInstance, e.g. a new ArrayList
	 * from get().
	 */
	protected Object loadFromFile(String fileName, Object emptyInstance) {
		Object object = loadFromFile(fileName);
		if (object != null) {
			return object;
		}
		return emptyInstance;
	}
	
	/**
	 * Errors on close are ignored, as the data was already read or written.
	 */
	protected void closeStreamSafely(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				
			}
		}
	}
	
	protected void closeStreamSafely(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				
			}
		}
	}
	
	// TRIMMER INTERFACE =====================================================================================
	
	public interface IDataTrimmer<T> {
		/**
		 * Called with the live collection on load and, in subclasses, with a copy on save; it
		 * changes the data in place.
		 */
		public void trim(T data);
	}

}
