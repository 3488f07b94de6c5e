/*
 * Chrome client that ties WebView page events back to the owning SplashAd. At 90 percent progress
 * or more it dismisses the loading dialog. Entering a fullscreen custom view marks the ad as
 * navigated, swaps the WebView for the custom-view container, keeps the screen on, and arranges
 * for hideCustomView to run when the video ends. That end signal comes from a native VideoView
 * completion listener or from injected script that calls the page bridge. Leaving fullscreen
 * through the WebView also calls hideCustomView.
 */
package com.dorratra.beaconsdk;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

class BeaconWebChromeClient extends
  android.webkit.WebChromeClient {
  final SplashAd owner;

  BeaconWebChromeClient(
    SplashAd owner
  ) {
    this.owner = owner;
  }

  /**
   * The empty body drops the page's console output.
   */
  @Override
  public void onConsoleMessage(
    String message,
    int line,
    String file
  ) {}

  @Override
  public void onHideCustomView() {
    if (this.owner.debugLog) {
      BeaconLog.logInfo("on hide custom view");
    }

    this.owner.hideCustomView();
  }

  @Override
  public void onProgressChanged(
    WebView view,
    int newProgress
  ) {
    // The threshold of 89 means the dialog closes at 90 percent or more, not only at full load. It
    // closes only when the context is an Activity that is not finishing.
    if (newProgress > 89) {
      if (this.owner.loadingDialog != null &&
        this.owner.loadingDialog.isShowing()) {
        if (this.owner.context instanceof Activity) {
          WeakReference<Activity> weakActivity = new WeakReference
            <Activity>((Activity) this.owner.context);

          if (weakActivity.get() != null) {
            if (!weakActivity.get().isFinishing()) {
              this.owner.loadingDialog.dismiss();
            }
          }
        }
      }
    }

    super.onProgressChanged(view, newProgress);
  }

  @Override
  public void onShowCustomView(
    View view,
    int requestedOrientation,
    CustomViewCallback callback
  ) {
    // The requested orientation is ignored, so both overloads take one path.
    this.onShowCustomView(view, callback);
  }

  @Override
  public void onShowCustomView(
    View view,
    CustomViewCallback callback
  ) {
    // Setting this stops AutoDismissTask from closing the ad while fullscreen content plays.
    this.owner.pageNavigated = true;

    if (this.owner.debugLog) {
      BeaconLog.logInfo("on show custom view");
    }

    // Stored on the owner so that hideCustomView can use it later.
    this.owner.customViewCallback = callback;
    this.owner.customViewContainer.addView(view);
    this.owner.customViewContainer.setVisibility(View.VISIBLE);
    this.owner.webView.setVisibility(View.GONE);

    if (this.owner.context instanceof Activity) {
      final Activity activity = (Activity) this.owner.context;
      final WindowManager.LayoutParams attrs = activity.getWindow()
        .getAttributes();

      attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      activity.getWindow().setAttributes(attrs);

      // Low-profile mode dims the system bars; the constant exists from API 14.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        activity.getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
      }
    }

    if (view instanceof FrameLayout) {
      final View focusedChild = (
        (FrameLayout) view
        )
        .getFocusedChild();

      if (focusedChild instanceof VideoView) {
        if (this.owner.debugLog) {
          BeaconLog.logInfo("view is instanceof VideoView");
        }

        // For native video, the end of playback calls hideCustomView on the owner.
        final VideoView videoView = (VideoView) focusedChild;

        videoView.setOnCompletionListener(
          new VideoCompletionListener(this)
        );

        videoView.resume();
      } else {
        if (this.owner.debugLog) {
          BeaconLog.logInfo("view isn't instanceof VideoView: " + focusedChild);
        }

        // For HTML5 video, the script plays the first video element and adds one ended handler per
        // element. Redeclaring the var keeps its earlier value, so running the script again for
        // the same element adds no second listener.
        String execVideoObserverJS = "javascript:";

        execVideoObserverJS += "var _dorratra_html5_video_last;";
        execVideoObserverJS += "_dorratra_html5_video = document.getElementsByTagName('video')[0];";
        execVideoObserverJS += "if (_dorratra_html5_video != undefined && _dorratra_html5_video != _dorratra_html5_video_last) {";
        execVideoObserverJS += "_dorratra_html5_video.play();";
        execVideoObserverJS += "_dorratra_html5_video_last = _dorratra_html5_video;";
        execVideoObserverJS += "function _dorratra_html5_video_ended() {";
        // Calls notifyVideoEnd on the object exposed to the page as dorratraSDK, which posts
        // hideCustomView to the main thread.
        execVideoObserverJS += "dorratraSDK.notifyVideoEnd();";
        execVideoObserverJS += "}";
        execVideoObserverJS += "_dorratra_html5_video.addEventListener('ended', _dorratra_html5_video_ended);";
        execVideoObserverJS += "}";

        // A javascript: URL runs the script in the page already loaded instead of navigating.
        this.owner.webView.loadUrl(execVideoObserverJS);
      }
    }
  }
}
