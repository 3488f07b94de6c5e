/*
 * Shows a web page in a WebView under an action bar tinted with a given color. start and
 * createIntent pass the URL and color as extras, and initViews reads them and shows a progress
 * overlay. loadContent turns on JavaScript and DOM storage and loads the URL with a User-Agent
 * header. It also routes every link the page follows back through loadUrl with that header.
 * Lifecycle calls are forwarded to the WebView, which is destroyed and set to null in onDestroy.
 */
package pl.wp.sport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import pl.wp.android.tools.wpuseragent.WPUserAgent;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;

/**
 * Activity that is a wrapper for {@link WebView}.
 */
public class ActivityWebView extends ActivityBase {

    private WebView webView;

    /**
     * Falls back to 0xFF43A52A when the extra is missing.
     */
    private int color;

    private String url;

    /**
     * Covers the page while loading; hidden by the chrome client once progress reaches 70.
     */
    private FrameLayout progressWrapper;

    public static void start(Context context, String url, int color) {
        context.startActivity(createIntent(context, url, color));
        // The slide transition applies only when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
        }
    }

    public static Intent createIntent(Context context, String url, int color) {
        Intent intent = new Intent(context, ActivityWebView.class);
        intent.putExtra("KEY_BUNDLE_URL", url);
        intent.putExtra("KEY_BUNDLE_COLOR", color);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_webview;
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // Read through getExtras, so the intent is expected to carry extras.
            url = getIntent().getExtras().getString("KEY_BUNDLE_URL");
            color = getIntent().getExtras().getInt("KEY_BUNDLE_COLOR", 0xFF43A52A);
        }

        log.d("opening url: " + url);

        progressWrapper = (FrameLayout) findViewById(R.id.layout_activity_webview_progress_wrapper);
        progressWrapper.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(R.id.layout_activity_webview_webview);
    }

    @Override
    public void loadContent() {
        // One header map serves both the first load and every link followed, so each request sends
        // the same User-Agent.
        final Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", WPUserAgent.getUserAgent(this));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 70 percent or more the overlay is hidden, below that it shows; for example,
                // 65 shows it and 70 hides it.
                if (newProgress >= 70) {
                    progressWrapper.setVisibility(View.GONE);
                } else {
                    progressWrapper.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Returning true after calling loadUrl here stops the WebView's own load, so navigation
        // always carries the custom header.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // webView is set to null in onDestroy, and this check skips loads that arrive
                // after that.
                if (webView != null) {
                    webView.loadUrl(url, headers);
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url, headers);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // The passed action bar is replaced by getSupportActionBar, and the title is hidden so
        // only the logo and up arrow show.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        applyThemeColor(color);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves the screen as back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public EnumSet getHandledEvents() {
        return null;
    }

    @Override
    public void onIncomingEvent(Enum eventType, final Object data) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its own processing
        // along with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed and cleared after super.onDestroy; shouldOverrideUrlLoading checks for null.
        webView.destroy();
        webView = null;
    }
}
