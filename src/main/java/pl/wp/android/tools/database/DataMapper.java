/*
 * Converts a JSONObject into ContentValues using rules that map a JSON key to a table column and
 * type, registered by chained setMapping calls. map walks every registered key, skips keys isValid
 * rejects, reads each value with strict getters or, in quiet mode, with opt getters, and stores it
 * under its column. DATE values are parsed with the mapping's own pattern or the shared default
 * pattern, in the mapper's time zone, and stored as epoch milliseconds. The quiet and empty flags
 * are read on each map call, so set them beforehand.
 */
package pl.wp.android.tools.database;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMapper {
	private static final String TAG = "DataMapper";
	/**
	 * Shared by every DATE mapping without its own pattern; parseJsonDate sets its time zone on
	 * each call.
	 */
	private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public enum DataType {
		INTEGER,
		LONG,
		BOOLEAN,
		FLOAT,
		TEXT,
		DATE
	}

	private static class Mapping {
		String tableColumn;
		DataType type;
		SimpleDateFormat dateFormat;

		Mapping(String tableColumn, DataType type) {
			this.tableColumn = tableColumn;
			this.type = type;
		}

		Mapping(String tableColumn, String dateFormatPattern) {
			this.tableColumn = tableColumn;
			this.dateFormat = new SimpleDateFormat(dateFormatPattern);
			type = DataType.DATE;
		}
	}

	/**
	 * Keyed by JSON key, so registering the same key again replaces the earlier rule; HashMap
	 * iteration gives map no fixed key order.
	 */
	private HashMap<String, Mapping> mMapping;
	private String mTableName;
	private TimeZone mTimezone;
	private boolean mUseOpt;
	private boolean mCheckIfEmpty;

	public DataMapper() {
		mMapping = new HashMap<String, Mapping>(8);
		// System default zone at construction time; the zone constructors override it.
		mTimezone = TimeZone.getDefault();
	}

	public DataMapper(String tableName) {
		this();
		mTableName = tableName;
	}

	public DataMapper(TimeZone timezone) {
		this();
		mTimezone = timezone;
	}

	public DataMapper(String tableName, TimeZone timezone) {
		this();
		mTableName = tableName;
		mTimezone = timezone;
	}

	public DataMapper setMapping(String jsonKey, String tableColumn, DataType type) {
		mMapping.put(jsonKey, new Mapping(tableColumn, type));
		return this;
	}

	public DataMapper setMappingForDate(String jsonKey, String tableColumn, String dateFormatPattern) {
		mMapping.put(jsonKey, new Mapping(tableColumn, dateFormatPattern));
		return this;
	}

	/**
	 * Quiet mode will use JSONObject.opt{Int, Long, ...}. By default, regular getters are used.
	 */
	public void setQuietMode(boolean useOpt) {
		mUseOpt = useOpt;
	}

	/**
	 *
	 * @param checkValue check if exists and if value is not empty
	 */
	public void treatEmptyAsNull(boolean checkValue) {
		mCheckIfEmpty = checkValue;
	}

	public ContentValues map(JSONObject data) throws JSONException, ParseException {
		// Sized from the JSON object's key count, not from the number of mappings.
		return map(data, new ContentValues(data.length()));
	}

	/**
	 * Adds into the given values and returns that same instance; an existing entry for a mapped
	 * column is overwritten.
	 */
	public ContentValues map(JSONObject data, ContentValues values) throws JSONException, ParseException {

		Mapping mapping;
		for (String jsonKey: mMapping.keySet()) {
			mapping = mMapping.get(jsonKey);

			if (!isValid(data, jsonKey))
				continue;

			switch (mapping.type) {
				case INTEGER: {
					// Keys reaching here exist and are not JSON null, so quiet mode matters for
					// type mismatches: optInt yields 0 for a non-numeric value where getInt throws
					// JSONException.
					if (mUseOpt)
						values.put(mapping.tableColumn, data.optInt(jsonKey));
					else
						values.put(mapping.tableColumn, data.getInt(jsonKey));
					break;
				}
				case LONG: {
					if (mUseOpt)
						values.put(mapping.tableColumn, data.optLong(jsonKey));
					else
						values.put(mapping.tableColumn, data.getLong(jsonKey));
					break;
				}
				case FLOAT: {
					// FLOAT columns are stored as Double, read through the double getters.
					if (mUseOpt)
						values.put(mapping.tableColumn, data.optDouble(jsonKey));
					else
						values.put(mapping.tableColumn, data.getDouble(jsonKey));
					break;
				}
				case TEXT: {
					if (mUseOpt)
						values.put(mapping.tableColumn, data.optString(jsonKey));
					else
						values.put(mapping.tableColumn, data.getString(jsonKey));
					break;
				}
				case DATE: {
					String value = mUseOpt ? data.optString(jsonKey) : data.getString(jsonKey);
					SimpleDateFormat dateFormat = mapping.dateFormat != null ? mapping.dateFormat : mDateFormat;
					// An unparseable value throws ParseException out of map, leaving the remaining
					// keys unmapped and earlier puts already in values.
					Date date = parseJsonDate(value, dateFormat, mTimezone);
					// The Calendar round trip returns the instant held by the Date, so the column
					// holds milliseconds since the epoch.
					values.put(mapping.tableColumn, dateToTime(date, mTimezone));
					break;
				}
				case BOOLEAN: {
					if (mUseOpt)
						values.put(mapping.tableColumn, data.optBoolean(jsonKey));
					else
						values.put(mapping.tableColumn, data.getBoolean(jsonKey));
					break;
				}
			}
		}
		return values;
	}

	public String getTableName() {
		return mTableName;
	}

	/*
 	 * internal tools
	 */
	public static Date parseJsonDate(String value, SimpleDateFormat dateFormat, TimeZone timeZone) throws ParseException {
		dateFormat.setTimeZone(timeZone);
		return dateFormat.parse(value);
	}

	public static long dateToTime(Date date, TimeZone timezone) {
		Calendar calendar = Calendar.getInstance(timezone);
		calendar.setTime(date);
		return calendar.getTimeInMillis();
	}

	/**
	 * isNull is true for an absent key or JSON null; with treatEmptyAsNull on, a value whose
	 * string form is empty, such as "", is also skipped, while 0 passes because its string is "0".
	 */
	private boolean isValid(JSONObject data, String jsonKey) {
		boolean checkValue = mCheckIfEmpty;
		boolean isValid = !data.isNull(jsonKey);

		if (checkValue && isValid) {
			isValid = data.optString(jsonKey).length() > 0;
		}

		return isValid;
	}

}
