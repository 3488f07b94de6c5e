/*
 * Handles the Back key in the ad dialog when the key is released. It first hides a shown custom
 * view, then steps back in WebView history, and closes the ad only when there is nothing to go
 * back to.
 */
package com.dorratra.beaconsdk;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements DialogInterface.OnKeyListener
{
    final SplashAd owner;

    BackKeyListener(SplashAd parent) {
        owner = parent;
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(owner.customViewContainer != null && owner.customViewContainer.getVisibility() == View.VISIBLE) {
                owner.hideCustomView();
            }
            else if (owner.webView != null && owner.webView.canGoBack()) {
                owner.webView.goBack();
            } else {
                owner.close();
            }
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }
}
