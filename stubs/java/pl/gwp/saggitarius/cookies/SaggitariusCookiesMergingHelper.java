/*
 * Stand-in for the Saggitarius ad/analytics/cookie SDK (not served by any registry): the cookie-merging helper.
 * Cookies come only from what was stored in it; none by default. A cookie-merging deep link stores the
 * "cookie" query parameters it carries (each "name=value"). The browser round-trip is only logged.
 */
package pl.gwp.saggitarius.cookies;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SaggitariusCookiesMergingHelper {

    private static final String TAG = "Saggitarius";
    private static final Map<String, String> sCookies = new HashMap<>();

    public static synchronized Map<String, String> getCookies() {
        return new HashMap<>(sCookies);
    }

    public static void requestForCookiesIfNeeded(Activity activity, String url) {
        Log.d(TAG, "requestForCookiesIfNeeded " + url);
    }

    public static synchronized void handleCookieMergingDeeplink(Activity activity) {
        Uri data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        if (data == null || data.isOpaque()) {
            return;
        }
        for (String cookie : data.getQueryParameters("cookie")) {
            int eq = cookie.indexOf('=');
            if (eq > 0) {
                sCookies.put(cookie.substring(0, eq), cookie.substring(eq + 1));
            }
        }
    }
}
