/*
 * Object exposed to page scripts. WebView calls its annotated methods off the main thread, so each
 * method posts a task to the main looper, and that task acts on the host ad.
 */
package com.dorratra.beaconsdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

class JsBridge {
  final SplashAd host;

  JsBridge(SplashAd host) {
    this.host = host;
  }

  @JavascriptInterface
  public void get(final String action) {
    // Only the action none closes the ad; other actions are ignored.
    if (action.equals("none")) {
      final Handler handler = new Handler(Looper.getMainLooper());

      handler.post(new JsDismissTask(this));
    }
  }

  @JavascriptInterface
  public void notifyVideoEnd() {
    final Handler handler = new Handler(Looper.getMainLooper());

    handler.post(new JsVideoEndTask(this));
  }
}
