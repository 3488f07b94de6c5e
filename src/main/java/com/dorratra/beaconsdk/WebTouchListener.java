/*
 * On each finger release, records the time and schedules a TouchDelayRunnable 100 ms later. That
 * runnable's poll then reads the ad element's display style through JavaScript.
 */
package com.dorratra.beaconsdk;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.Date;

class WebTouchListener implements View.OnTouchListener
{
    final SplashAd owner;
    final WebView webView;

    WebTouchListener(SplashAd parent, WebView webView) {
        owner = parent;
        this.webView = webView;
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long startTime = new Date().getTime();

            // new Handler() binds to the calling thread's Looper, which is the thread that
            // delivers touch events.
            Handler delayTouchHandler = new Handler();
            delayTouchHandler.postDelayed(new TouchDelayRunnable(this, startTime, delayTouchHandler), 100);
        }
        // return false, so the event still reaches the webview
        return false;
    }
}
