package pl.wp.android.tools.wpuseragent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * The User-Agent the app sends with web pages it opens: the system WebView's own User-Agent
 * followed by the app's package and version, e.g. "Mozilla/5.0 (…) … pl.wp.sport/1.0 (Android 15)".
 */
public class WPUserAgent {

    public static String getUserAgent(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The running app always finds its own package.
        }
        return WebSettings.getDefaultUserAgent(context) + " " + context.getPackageName() + "/" + version
                + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
