package com.dorratra.beaconsdk;

import android.webkit.WebView;

import java.util.Date;

class JsPollRunnable implements Runnable
{
    final TouchDelayRunnable delayTask;

    JsPollRunnable(TouchDelayRunnable parent) {
        delayTask = parent;
    }

    @Override
    public void run() {
        if (!delayTask.touchListener.owner.destroyed && delayTask.touchListener.webView != null) {
            if (delayTask.touchListener.webView instanceof WebView) {
                if (delayTask.touchListener.owner.adHash != null) {
                    // the element's display style is passed back through the javascript interface
                    // by loading the javascript in url
                    delayTask.touchListener.webView.loadUrl("javascript:window.dorratraSDK.get(document.getElementById('adrad" + delayTask.touchListener.owner.adHash + "').style.display);");
                    long currentTime = new Date().getTime();
                    long timeDiff = currentTime - delayTask.startTime;

                    if (timeDiff < 1000) {
                        // schedule one more checker before ending the checking
                        delayTask.handler.postDelayed(this, 100);
                    }
                }
            }
        }
    }
}
