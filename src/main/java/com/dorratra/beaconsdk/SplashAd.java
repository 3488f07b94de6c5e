/*
 * Builds and runs a full-screen HTML advertisement. The constructor creates a transparent dialog
 * that holds a WebView, a top-right close button and a hidden container for fullscreen custom
 * views. It also builds a separate loading dialog with a spinner. load() checks connectivity and
 * posts the page load to the main thread, and the WebView client sets pageLoaded when the page
 * finishes. show() then displays the dialog, fires the hit call and may schedule auto-dismissal.
 * close() runs once: it hides any custom view, dismisses both dialogs, destroys the WebView and
 * finishes a hosting BeaconAdActivity.
 */
package com.dorratra.beaconsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class SplashAd
{
    protected Context context;
    AppNotification adData;
    boolean debugLog;
    Dialog dialog;
    Dialog loadingDialog;
    /**
     * The WebView client sets this when the page finishes and clears it on error; show() does
     * nothing until it is true.
     */
    boolean pageLoaded = false;
    /**
     * Set when a link is followed inside the WebView instead of opening externally.
     */
    boolean pageNavigated = false;

    /**
     * Set once the WebView is destroyed; the JavaScript touch poller stops when it sees it.
     */
    protected boolean destroyed = false;
    AdEventListener listener;
    /**
     * Guards close() so its teardown runs only once.
     */
    private boolean dismissed = false;
    /**
     * -1 means no custom delay, so getDelay() falls back to adData.show.
     */
    private int customDelay = -1;
    protected ImageButton closeButton;
    protected RelativeLayout container;
    protected FrameLayout customViewContainer;
    WebChromeClient.CustomViewCallback customViewCallback;
    protected WebView webView;

    /**
     * Suffix of the element id 'adrad' + adHash that the touch poller reads through the JavaScript
     * bridge.
     */
    String adHash = "hash";

    public SplashAd(Context context, AppNotification splashData, AdEventListener listener, boolean debugLog) {
        this.context = context;
        this.listener = listener;
        this.debugLog = debugLog;
        this.adData = splashData;

        initViews();
    }

    /**
     * Creates a main Dialog layout.
     */
    private void initViews() {

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window draws its own bar backgrounds: since Android 15 the decor view of a window that
        // leaves a legacy navigation bar background to the system can't be laid out (below) before it is shown.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Not cancelable, so Back does not dismiss the dialog on its own and is left to
        // BackKeyListener.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new BackKeyListener(this));

        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);

        closeButton = new ImageButton(context);
        Drawable drawable = CloseButtonImage.createCloseButtonDrawable();
        setButtonBackground(closeButton, drawable);

        closeButton.setOnClickListener(new CloseClickListener(this));

        loadingDialog = new android.app.Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout view = new RelativeLayout(context);
        // Semi-transparent black shade behind the centred spinner.
        view.setBackgroundColor(0xAA000000);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.addView(progressBar, progressParams);

        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingDialog.setContentView(view, loadingParams);

        loadingDialog.setOnCancelListener(new DialogCancelListener(this));

        webView = createWebView();

        this.customViewContainer = new FrameLayout(context);
        this.customViewContainer.setBackgroundColor(Color.BLACK);
        this.customViewContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Children are stacked in the order added: WebView, then the close button over it, then
        // the custom view container on top, so a fullscreen custom view covers both.
        container.addView(webView, webViewParams);

        // A 30 dp square; at density 2.0 that is 60 by 60 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(30), dpToPx(30));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(closeButton, params);

        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(customViewContainer, videoParams);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.setContentView(container, containerParams);
        if(debugLog) BeaconLog.logInfo("Splash screen created");

        int width = AppUtils.getScreenWidth(context);
        int height = AppUtils.getScreenHeight(context);

        // The decor view is measured and laid out at full screen size by hand, before the dialog
        // is ever shown.
        dialog.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        dialog.getWindow().getDecorView().layout(0, 0, width, height);

        dialog.getWindow().getDecorView().invalidate();
        dialog.getWindow().getDecorView().requestLayout();
    }

    /**
     * Called only from initViews()
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView view = new WebView(context);
        // JavaScript is needed because the touch poller calls window.dorratraSDK, the JsBridge
        // registered below.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setBuiltInZoomControls(false);
        view.getSettings().setSupportZoom(false);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);

        view.getSettings().setSupportMultipleWindows(false);
        view.getSettings().setDomStorageEnabled(true);

        view.addJavascriptInterface(new JsBridge(this), "dorratraSDK");

        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        view.setWebViewClient(createWebViewClient());
        view.setWebChromeClient(createChromeClient());

        view.setBackgroundColor(Color.WHITE);
        // Each finger release schedules the JavaScript poll that reads the ad element's display
        // style.
        view.setOnTouchListener(new WebTouchListener(this, view));

        return view;
    }

    private WebViewClient createWebViewClient() {
        return new AdWebViewClient(this);
    }

    private WebChromeClient createChromeClient() {
        return new BeaconWebChromeClient(this);
    }

    @SuppressLint("NewApi")
    protected void setButtonBackground(ImageButton button, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(drawable);
        } else {
            button.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns seconds: customDelay when set, else adData.show, else -1; for example adData.show of
     * 5 gives a 5000 ms auto-dismiss in show().
     */
    protected int getDelay() {
        // try to get new delay if it wasn't specified before
        int newDelay = -1;
        if (customDelay != -1) {
            newDelay = customDelay;
        } else if (adData != null) {
            newDelay = adData.show;
        }
        return newDelay;
    }

    /**
     * The result is cut off, not rounded: 30 dp at density 1.5 gives 45 px, at 1.33 gives 39;
     * without a context the dp value is returned unchanged.
     */
    protected int dpToPx(int dps) {
        int pixels;
        if (context != null) {
            final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;

            pixels = (int) (dps * scale);
        } else {
            pixels = dps;
        }
        return pixels;
    }

    /**
     * Called to load the ad HTML page.
     */
    public final void load()
    {
        BeaconLog.logInfo("loadSplashAd");
        // Being offline is reported straight to the listener; otherwise the load is posted to the
        // main looper, the thread the WebView was created on.
        if (isNetworkAvailable()) {
            BeaconLog.logInfo("device online");
            new Handler(Looper.getMainLooper()).post(new AdHtmlLoader(this));
        } else {
            listener.onAdResult(this, AdLoadError.NO_INTERNET_CONNECTION);
        }
    }

	private final void destroyWebView(WebView view) {
        // Marked destroyed first, so a pending JsPollRunnable stops touching the view.
        destroyed = true;
        if (view != null) {
            view.stopLoading();

            view.clearView();
            view.clearCache(true);
            view.clearHistory();

            view.loadUrl("about:blank");

            view.freeMemory();

            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);

            }
            view.destroy();

            // remove global pointer if it points to the same object we want to destroy
            if (view != null && view.equals(webView)) {
                webView = null;
            }
        }
    }

    /**
     * Show advertisement to user
     */
    public final void show() {
        // Shows only after the page has loaded, while the dialog isn't already up and the context
        // is a live Activity; any other call is ignored.
        if (pageLoaded) {
            if (dialog != null && !dialog.isShowing()) {
                if (context instanceof Activity) {
                    WeakReference<Activity> refActivity = new WeakReference<Activity>((Activity) context);
                    if (refActivity.get() != null && !refActivity.get().isFinishing()) {
                        if (debugLog)
                            BeaconLog.logInfo("Show splash screen");
                        dialog.show();
                        if (adData != null) {
                            // The hit is sent only when the ad is actually displayed.
                            AppUtils.startHitCallThread(context, adData.hit);
                        }
                        // A delay of -1 or 0 means the ad stays until it is closed another way.
                        if (getDelay() != -1 && getDelay() != 0) {
                            new Handler(Looper.getMainLooper()).postDelayed(new AutoDismissTask(this), (getDelay() * 1000));
                        }
                    }
                }
            }
        }
    }

    /**
     * Close advertisement
     */
    public final void close() {
        // Repeated calls from the close button, the Back key, auto-dismiss or link handling stop
        // here.
        if(dismissed) {
            return;
        }
        dismissed = true;
        hideCustomView();
        // A non-Activity context gives an empty reference, so the dialogs are left alone and only
        // the WebView is destroyed.
        WeakReference<Activity> refActivity = new WeakReference<Activity>(context instanceof Activity ? (Activity) context : null);
        if (dialog != null && dialog.isShowing()) {
            if (refActivity.get() != null && !refActivity.get().isFinishing()) {
                // Dismiss errors are ignored and both dialog fields are set to null either way, so
                // later checks treat the dialogs as gone.
                try {
                    dialog.dismiss();
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                } catch (IllegalArgumentException iae) {
                } catch (Exception e) {
                } finally {
                    dialog = null;
                    loadingDialog = null;
                }
            }
        }

        destroyWebView(this.webView);

        // Exact class match: a subclass of BeaconAdActivity is not finished here.
        if (BeaconAdActivity.class.equals(context.getClass())) {
            ((BeaconAdActivity) context).finish();
        }
    }

    /**
     * Checks if there is internet connection available
     *
     * @return true if internet is on
     */
    public final boolean isNetworkAvailable() {
        // A network that is still connecting counts as available, so the load goes ahead.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    final void hideCustomView() {
        if(this.customViewContainer != null) {
            // Acts only when a custom view is shown, so close() can call it every time.
            if (this.customViewContainer.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                this.customViewContainer.removeAllViews();

                if (customViewCallback != null) {
                    // Notifies the WebView that its custom view was hidden.
                    customViewCallback.onCustomViewHidden();
                }

                if (context instanceof Activity) {
                    final Activity activity = (Activity) this.context;
                    final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    // Clears keep-screen-on and restores visible system UI on the host activity.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        }
    }
}
