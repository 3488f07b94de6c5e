/*
 * Runs 100 ms after a finger release and posts the JavaScript poll to the main thread. It carries
 * the touch time and the handler that the poller uses to repeat itself for up to one second.
 */
package com.dorratra.beaconsdk;

import android.os.Handler;
import android.os.Looper;

class TouchDelayRunnable implements Runnable
{
    final WebTouchListener touchListener;
    final long startTime;
    final Handler handler;

    TouchDelayRunnable(WebTouchListener touchListener, long startTime, Handler handler) {
        this.touchListener = touchListener;
        this.startTime = startTime;
        this.handler = handler;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new JsPollRunnable(this));
    }
}
