/*
 * Static helpers shared by the SDK: a readable device name, wrapping a string in a Bundle under
 * the "data" key and reading it back, permission checks, a process-wide cookie store, line-joining
 * stream reads, DES cipher setup, launch intent lookup, foreground process and running service
 * queries, and screen size. The one piece of shared state is cookieManager. storeCookies fills it
 * from a response's Set-Cookie headers, and attachCookies later replays every stored cookie on a
 * new request, so a response must be stored before its cookies can be sent. Each hit or click URL
 * is requested on its own new thread.
 */
package com.dorratra.beaconsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class AppUtils {

	/**
	 * Accepts cookies from any server. With a null store argument the manager creates its own
	 * in-memory store, so cookies last only as long as the process.
	 */
	static CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/**
	 * Uses the model alone when it already begins, case-sensitively, with the manufacturer;
	 * otherwise it prefixes the capitalized manufacturer. Example: manufacturer "acme" with model
	 * "x1" gives "Acme x1", while model "acme x1" gives "Acme X1".
	 */
	protected static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalizeWords(model);
		} else if (manufacturer.equalsIgnoreCase("HTC")) {
			return "HTC " + model;
		} else {
			return capitalizeWords(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter of each whitespace-separated word and leaves other characters as
	 * they are; null or empty input is returned unchanged. Non-letters do not end the wait for a
	 * capital, so "acme 9x" becomes "Acme 9X".
	 */
	private static String capitalizeWords(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			// After a capital is emitted, continue skips the plain append below so the letter is
			// not written twice.
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

	/**
	 * Reads back the value that createBundle stores under "data"; null when the key is absent.
	 */
	protected static String getDataString(Bundle data) {
		return data.getString("data");
	}
	
	/**
	 * checkCallingOrSelfPermission checks the calling process during an IPC call, and this app
	 * itself otherwise.
	 */
	protected static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED; 
	}
	
	/**
	 * Parses every Set-Cookie header of the response and stores each cookie under the connection's
	 * URI. A header that fails to parse, or a URL that cannot become a URI, is skipped without
	 * stopping the remaining headers.
	 */
	public static final void storeCookies(HttpURLConnection connection) {
		List<String> cookies = connection.getHeaderFields().get("Set-Cookie");

		if (cookies != null && cookieManager != null) {
			for (String cokieString : cookies) {
				try {
					List<HttpCookie> cookieList = HttpCookie.parse(cokieString);
					for (HttpCookie c : cookieList) {
						cookieManager.getCookieStore().add(connection.getURL().toURI(), c);
					}
				} catch (Exception e) {
					;
				}
			}
		}
	}
	
	/**
	 * Sends every cookie in the store, whatever URI it was saved under, as one Cookie header of
	 * name=value pairs joined by ';' with no space; e.g. a=1 and b=2 become "a=1;b=2". Nothing is
	 * set when the store is empty. Call before the connection is opened, since request properties
	 * cannot change after connecting.
	 */
	public static final void attachCookies(HttpURLConnection connection) {
		if (cookieManager != null && cookieManager.getCookieStore().getCookies().size() > 0) {

			// Join the cookies with ';'
			String cookies = null;

			for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
				// The first pair starts from an empty string, so no leading ';' appears.
				cookies = ((cookies == null) ? "" : (cookies + ";")) + cookie.getName() + "=" + cookie.getValue();
			}

			connection.setRequestProperty("Cookie", cookies);
		}
	}

	/**
	 * Concatenates lines with their line breaks removed, so "a\nb" yields "ab", decoding with the
	 * platform default charset. Any read error returns null and drops what was read. The stream is
	 * closed only when closeStream is true; otherwise the caller still owns it.
	 */
	protected static StringBuilder readStream(InputStream stream, boolean closeStream) {
		StringBuilder str = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				str.append(line);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (closeStream) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return str;
	}

	/**
	 * Builds a DES key from the password's UTF-8 bytes. DESKeySpec uses the first 8 bytes and
	 * throws for fewer, which, like a null password or a missing provider, makes this return null.
	 * "DES" without mode or padding takes the provider's defaults.
	 */
	public static Cipher createDesEncryptCipher(String passwrd) {
		try {
			Cipher cipher;

			SecretKey key;
			KeySpec keySpec = new DESKeySpec(passwrd.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(keySpec);

			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same key derivation as createDesEncryptCipher, so a cipher built here with the same password
	 * reverses that cipher's output; returns null on any failure.
	 */
	public static Cipher createDesDecryptCipher(String passwrd) {
		try {
			Cipher cipher;

			SecretKey key;
			KeySpec keySpec = new DESKeySpec(passwrd.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(keySpec);

			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Prefers the package manager's launch intent; when there is none, it takes the first
	 * MAIN/LAUNCHER activity in the package. Either way it returns a fresh intent holding only the
	 * action, category and component, so flags or extras on the original are not carried over.
	 * Returns null when the query throws, and may return null when no activity is found. Assumes
	 * getApplicationContext() is an Application.
	 */
	protected static Intent getLaunchIntent(Context context) {
		Application application = (Application) context.getApplicationContext();
		final String packageName = application.getPackageName();
		Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(
				packageName);
		String intentClassName = null;
		if (launchIntent == null) {
			try {
				Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
				intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
				intentToResolve.setPackage(packageName);
				List<ResolveInfo> ril = application.getPackageManager().queryIntentActivities(
						intentToResolve, 0);
				for (ResolveInfo ri : ril) {
					if (ri.activityInfo != null) {
						ComponentName cn = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
						launchIntent = new Intent(Intent.ACTION_MAIN);
						launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						launchIntent.setComponent(cn);
						break;
					}
				}
			} catch (Exception e) {
				return null;
			}
		} else {
			ComponentName cn = launchIntent.getComponent();
			intentClassName = cn.getClassName();

			launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName(packageName, intentClassName);
			launchIntent.setComponent(componentName);
		}
		return launchIntent;
	}

	/**
	 * Starts a new thread on every call; nothing limits how many run at once.
	 */
	protected static void startHitCallThread(Context context, String hitUrl) {
		new HitCallThread(context, hitUrl).start();
	}

	protected static boolean isAppRunning(Context context) {
		return isProcessRunning(context, context.getPackageName());
	}

	/**
	 * This constructor takes the URL first, unlike HitCallThread's.
	 */
	protected static void startClickCallThread(Context context, String clickUrl) {
		new ClickCallThread(clickUrl, context).start();
	}

	/**
	 * Matches by fully qualified class name over all running services, with Integer.MAX_VALUE
	 * lifting the result limit. getRunningServiceInfo repeats the same search but returns the
	 * match itself.
	 */
	protected static boolean isServiceRunning(Context context, Class serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	protected static ActivityManager.RunningServiceInfo getRunningServiceInfo(Context context,
			Class serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return service;
			}
		}
		return null;
	}

	/**
	 * Counts a process only if its importance is IMPORTANCE_FOREGROUND, comparing names without
	 * regard to case. A null process list gives false.
	 */
	protected static boolean isProcessRunning(final Context context, final String processName) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null) {
			for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& processInfo.processName.equalsIgnoreCase(processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pairs with getDataString, which reads the same "data" key.
	 */
	protected static Bundle createBundle(String data) {
		Bundle dataBundle = new Bundle();
		dataBundle.putString("data", data);
		return dataBundle;
	}
	
	protected static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}
	
	protected static int getScreenHeight(Context context) {
		return getScreenSize(context).y;
	}
	
	/**
	 * Reports the size as if the device were in portrait: in landscape the axes are swapped, so a
	 * 1920x1080 landscape display yields x=1080, y=1920.
	 */
	private static Point getScreenSize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screenSize = new Point();

		// getSize is used from API 13 onward; older releases fall back to the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(screenSize);
		} else {
			screenSize.x = display.getWidth();
			screenSize.y = display.getHeight();
		}

		int orientation = context.getResources().getConfiguration().orientation;

		//Swap if landscape
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width = screenSize.x;
			screenSize.x = screenSize.y;
			screenSize.y = width;
		}		

		return screenSize;
	}

}
