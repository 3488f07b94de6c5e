/*
 * Reads values from a Cursor's current row by column name rather than index. The column names are
 * copied into a set once in the constructor, so hasColumn is a set lookup that does not query the
 * cursor.
 */
package pl.wp.android.tools.database;

import android.database.Cursor;

import java.util.HashSet;

public class CursorDataAccessor {
	private Cursor mCursor;
	private HashSet<String> mColumns;

	public CursorDataAccessor(Cursor cursor) {
		mCursor = cursor;

		String[] columns = cursor.getColumnNames();
		mColumns = new HashSet<String>(cursor.getColumnCount());
		for (String column : columns) {
			mColumns.add(column);
		}
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public String getString(String column) {
		// getColumnIndex gives -1 for an unknown name and that index is passed on as is; call
		// hasColumn first when a column may be absent.
		return mCursor.getString(mCursor.getColumnIndex(column));
	}

	public int getInt(String column) {
		return mCursor.getInt(mCursor.getColumnIndex(column));
	}

	public long getLong(String column) {
		return mCursor.getLong(mCursor.getColumnIndex(column));
	}

	public float getFloat(String column) {
		return mCursor.getFloat(mCursor.getColumnIndex(column));
	}

	public double getDouble(String column) {
		return mCursor.getDouble(mCursor.getColumnIndex(column));
	}

	public boolean isNull(String column) {
		return mCursor.isNull(mCursor.getColumnIndex(column));
	}

	public boolean hasColumn(String column) {
		return mColumns.contains(column);
	}

}
