/*
 * Wraps android.util.Log so each call first passes logEnabled, which checks a global switch, a
 * per-instance switch and an optional shared tag whitelist. getInstance copies the one-time
 * default local state into each new logger. Loading the class swaps System.out for a stream that
 * sends print(String) to Log.w. json pretty-prints JSON text at debug level between border lines.
 */
package pl.wp.android.tools.auxiliary;

import android.util.Log;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XdLog {
	/**
	 * Once true, only tags in sWhiteList pass logEnabled; both fields are static, so every
	 * instance shares them.
	 */
	static boolean sWhiteListSet;
	static HashSet<String> sWhiteList = new HashSet<String>();
	private static boolean sGlobalDebugEnabled = true;
	/**
	 * Null means unset, so getInstance enables new loggers.
	 */
	private static Boolean sDefaultLocalDebugState = null;

	private static final String LINE_SEPARATOR = ";";
	private static int JSON_INDENT = 4;

	private String mTag;
	private boolean mDebugEnabled = true;

	static {
		// Runs on first use of the class.
		System.setOut(new CustomPrintStream(System.out));
	}

	private XdLog(String tag) {
		mTag = tag;
	}

	private XdLog(Class clazz) {
		mTag = clazz.getSimpleName();
	}

	/**
	 * Affects only loggers created afterwards; a second call throws, even with the same value.
	 */
	public static void setDefaultLocalDebugState(boolean debugState) {
		if (sDefaultLocalDebugState != null) {
			throw new RuntimeException("Use this only once!");
		}
		sDefaultLocalDebugState = debugState;
	}

	public static XdLog getInstance(String tag) {
		XdLog xdLog = new XdLog(tag);
		xdLog.setDebugEnabled(sDefaultLocalDebugState == null ? true
				: sDefaultLocalDebugState);
		return xdLog;
	}

	/**
	 * The tag is the simple name of the object's runtime class.
	 */
	public static XdLog getInstance(Object object) {
		XdLog xdLog = new XdLog(object.getClass());
		xdLog.setDebugEnabled(sDefaultLocalDebugState == null ? true
				: sDefaultLocalDebugState);
		return xdLog;
	}

	/**
	 * Add tags you want to see in logs.
	 */
	public static void addToWhitelist(String... tags) {
		// Allowed once, until clearWhiteList resets the flag.
		if (sWhiteListSet) {
			throw new RuntimeException("Log whitelist already set!");
		}
		for (String tag : tags) {
			sWhiteList.add(tag);
		}
		sWhiteListSet = true;
	}

	/**
	 * Leaves sWhiteListSet true, so removing every tag suppresses all output.
	 */
	public static void removeFromWhitelist(String... tags) {
		for (String tag : tags) {
			sWhiteList.remove(tag);
		}
	}

	public static void clearWhiteList() {
		sWhiteListSet = false;
		sWhiteList.clear();
	}

	public boolean isDebugEnabled() {
		return mDebugEnabled;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		mDebugEnabled = debugEnabled;
	}

	public static boolean isGlobalDebugEnabled() {
		return sGlobalDebugEnabled;
	}

	public static void setGlobalDebugEnabled(boolean globalDebugEnabled) {
		XdLog.sGlobalDebugEnabled = globalDebugEnabled;
	}

	/**
	 * Example: with both switches on and whitelist {"Net"}, d("Net", m) logs and d("Ui", m) is
	 * dropped; with no whitelist set, any tag passes.
	 */
	private boolean logEnabled(String tag) {
		return sGlobalDebugEnabled && mDebugEnabled ? (!sWhiteListSet ? true
				: sWhiteList.contains(tag))
				: false;
	}

	public void v(String tag, String msg) {
		if (logEnabled(tag)) {
			Log.v(tag, msg);
		}
	}

	public void d(String tag, String msg) {
		if (logEnabled(tag)) {
			Log.d(tag, msg);
		}
	}

	public void i(String tag, String msg) {
		if (logEnabled(tag)) {
			Log.i(tag, msg);
		}
	}

	public void w(String tag, String msg) {
		if (logEnabled(tag)) {
			Log.w(tag, msg);
		}
	}

	public void e(String tag, String msg) {
		if (logEnabled(tag)) {
			Log.e(tag, msg);
		}
	}

	public void v(String msg) {
		v(mTag, msg);
	}

	public void d(String msg) {
		d(mTag, msg);
	}

	public void i(String msg) {
		i(mTag, msg);
	}

	public void w(String msg) {
		w(mTag, msg);
	}

	public void e(String msg) {
		e(mTag, msg);
	}

	public void json(final String header, final String jsonString) {
		json(mTag, header, jsonString);
	}

	public void json(final String TAG, final String header,
			final String jsonString) {
		String message;

		try {
			// Text starting with { or [ is reparsed and indented by JSON_INDENT; a parse failure
			// or any other start logs it unchanged. A null jsonString throws from startsWith,
			// outside the catch.
			if (jsonString.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(jsonString);
				message = jsonObject.toString(JSON_INDENT);
			} else if (jsonString.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(jsonString);
				message = jsonArray.toString(JSON_INDENT);
			} else {
				message = jsonString;
			}
		} catch (JSONException e) {
			message = jsonString;
		}

		printLine(TAG, true);
		message = header + LINE_SEPARATOR + message;
		// Splits only on ;, so the header is its own line and the indented JSON, newlines
		// included, goes out as one message unless it has semicolons.
		String[] lines = message.split(LINE_SEPARATOR);
		for (String line : lines) {
			d(TAG, "\u2551 " + line);
		}
		printLine(TAG, false);
	}

	/**
	 * Goes through d, so borders obey the same gates as the content.
	 */
	protected void printLine(String tag, boolean isTop) {
		if (isTop) {
			d(tag,
					"\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
		} else {
			d(tag,
					"\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
		}
	}

	private static class CustomPrintStream extends PrintStream {
		public CustomPrintStream(OutputStream out) {
			super(out);
		}

		@Override
		public synchronized void print(String out) {
			// Only print(String) is overridden; it logs a warning instead of writing to the
			// wrapped stream.
			Log.w("XdLog", out + " - use Log for the logs dude!");
		}
	}
}
