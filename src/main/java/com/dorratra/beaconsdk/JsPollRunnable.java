package com.dorratra.beaconsdk;

import android.webkit.WebView;

import java.util.Date;

class JsPollRunnable implements Runnable
{
    final TouchDelayRunnable outer;

    JsPollRunnable(TouchDelayRunnable parent) {
        outer = parent;
    }

    @Override
    public void run() {
        if (!outer.outer.owner.destroyed && outer.outer.webView != null) {
            if (outer.outer.webView instanceof WebView) {
                if (outer.outer.owner.adHash != null) {
                    // the element's display style is passed back through the javascript interface
                    // by loading the javascript in url
                    outer.outer.webView.loadUrl("javascript:window.dorratraSDK.get(document.getElementById('adrad" + outer.outer.owner.adHash + "').style.display);");
                    long currentTime = new Date().getTime();
                    long timeDiff = currentTime - outer.startTime;

                    if (timeDiff < 1000) {
                        // schedule one more checker before ending the checking
                        outer.handler.postDelayed(this, 100);
                    }
                }
            }
        }
    }
}
