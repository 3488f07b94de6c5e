/*
 * Hosts a full-screen WebView, placed below the action bar, that loads one URL with JavaScript on
 * and a fixed cookie set. newInstance stores the URL both in a field and in the arguments bundle,
 * so a fragment recreated by the system without the field still finds it. The WebView is created
 * in onCreateView and destroyed in onDestroyView.
 */
package pl.wp.sport.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.R;

public class FragmentWebView extends Fragment {

    private WebView mWebView;
    /**
     * Filled directly by newInstance; after recreation it is null and is read back from the
     * arguments.
     */
    private String mUrl;

    private final XdLog mLog = XdLog.getInstance(FragmentWebView.class.getSimpleName());

    public static FragmentWebView newInstance(String url) {
        FragmentWebView f = new FragmentWebView();
        f.mUrl = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A new WebView is made on each onCreateView, so each view creation reloads the page.
        mWebView = new WebView(parent.getContext());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the action bar height, so the page starts below the bar.
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.DIM_ACTION_BAR_HEIGHT);
        mWebView.setLayoutParams(layoutParams);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        String cookieString = "gemnative=1";
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are cleared before the fixed cookie is set, then synced so the first
        // request sees it.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(".articles.example", cookieString);
        CookieSyncManager.getInstance().sync();

        final Map<String,String> headers = new HashMap<String,String>();
        // The same cookie is also sent as a header on the first load.
        headers.put("Cookie", cookieString);

        // Falls back to the arguments bundle only when the field is empty, as in a recreated
        // fragment.
        if (mUrl == null && getArguments() != null) {
            mUrl = getArguments().getString("url");
        }
        mWebView.loadUrl(mUrl, headers);
        mLog.d("[webView] loading url: " + mUrl);

        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.addView(mWebView);
        return relativeLayout;
    }

    @Override
    public void onDestroyView() {
        // Destroying the WebView before the base teardown releases it along with the view it
        // belongs to.
        mWebView.destroy();
        super.onDestroyView();
    }
}
