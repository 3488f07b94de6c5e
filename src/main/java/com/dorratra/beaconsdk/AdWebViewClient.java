/*
 * Feeds WebView page events back into a SplashAd. A finished page marks the ad loaded and tells
 * the listener it is ready. A load error hides the loading dialog and reports
 * ERROR_CREATING_VISUAL_AD. Link clicks either stay in the WebView with the loading dialog shown,
 * or close the ad and open the URL outside it, depending on adData.landingHtml.
 */
package com.dorratra.beaconsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * WebViewClient which communicates between WebView and SplashAd
 */
class AdWebViewClient extends WebViewClient
{
    final SplashAd owner;

    AdWebViewClient(SplashAd parent) {
        owner = parent;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // show() checks pageLoaded, so the ad can only be displayed after this callback has run.
        owner.pageLoaded = true;
        owner.listener.onAdReady(owner);

        super.onPageFinished(webView, url);
    }

    /**
     * Dismisses the loading dialog and reports the error to the listener
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (owner.loadingDialog != null && owner.loadingDialog.isShowing()) {
            if (owner.context instanceof Activity) {
                WeakReference<Activity> refActivity = new WeakReference<Activity>((Activity) owner.context);
                // Dismissing is skipped when the host activity is finishing.
                if (refActivity.get() != null && !refActivity.get().isFinishing()) {
                    owner.loadingDialog.dismiss();
                }
            }
        }
        owner.pageLoaded = false;
        owner.listener.onAdResult(owner, AdLoadError.ERROR_CREATING_VISUAL_AD);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (owner.debugLog) {
            BeaconLog.logInfo("Should override url: " + url);
        }

        // A nonzero landingHtml keeps navigation inside the ad; returning false lets the WebView
        // load the URL itself behind the loading dialog.
        if (owner.adData.landingHtml != 0) {
            owner.pageNavigated = true;
            // open page in the same WebView
            if (owner.loadingDialog != null && !owner.loadingDialog.isShowing()) {
                if (owner.context instanceof Activity) {
                    WeakReference<Activity> refActivity = new WeakReference<Activity>((Activity) owner.context);
                    if (refActivity.get() != null && !refActivity.get().isFinishing()) {
                        owner.loadingDialog.show();
                    }
                }
            }
            return false;
        } else {
            if (owner.debugLog) {
                BeaconLog.logInfo("Open page url in browser.");
            }
            // Otherwise the ad is closed first, which destroys the WebView, and the URL goes to
            // whatever activity handles ACTION_VIEW; a non-Activity context needs
            // FLAG_ACTIVITY_NEW_TASK to start it.
            owner.close();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (owner.context instanceof Activity)
                ((Activity) owner.context).startActivityForResult(i, 1111);
            else
                owner.context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Returning true tells the WebView not to load the URL itself.
            return true;
        }
    }
}
