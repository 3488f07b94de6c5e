/*
 * Stand-in for the Saggitarius ad/analytics/cookie SDK (not served by any registry): analytics calls are only logged.
 */
package pl.gwp.saggitarius.statistics;

import android.util.Log;

import java.util.Set;

public class AnalyticsHelper {

    private static final String TAG = "Saggitarius";

    public static void analSendScreenName(int siteId, String screenName) {
        analSendScreenName(siteId, screenName, false);
    }

    public static void analSendScreenName(int siteId, String screenName, boolean refresh) {
        Log.d(TAG, "screen " + siteId + " " + screenName + (refresh ? " (refresh)" : ""));
    }

    public static void analSendDisplay(String screenName, Set<String> slots) {
        Log.d(TAG, "display " + screenName + " " + slots);
    }
}
