package com.dorratra.beaconsdk;

import android.os.Handler;
import android.os.Looper;

class TouchDelayRunnable implements Runnable
{
    final WebTouchListener outer;
    final long startTime;
    final Handler handler;

    TouchDelayRunnable(WebTouchListener parent, long startT, Handler handl) {
        outer = parent;
        startTime = startT;
        handler = handl;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new JsPollRunnable(this));
    }
}
