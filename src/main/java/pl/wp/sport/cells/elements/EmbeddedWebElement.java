/*
 * Fills a WebView cell with embedded third-party HTML. The constructor strips two blank-markup
 * patterns from the HTML, and updateView finds the WebView in the holder. Only while mVisibility
 * is VISIBLE does updateView call loadContent, which configures the WebView and picks a raw HTML
 * template by looking for a provider keyword in the HTML. The template is read through
 * loadRawResource and readAll, the HTML is substituted into it, and the resulting page is loaded.
 */
package pl.wp.sport.cells.elements;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;
import pl.wp.sport.R;

public class EmbeddedWebElement extends ACellElement {

    private String html;

    /**
     * html must not be null, since replace is called on it directly. Only the exact sequences "<br
     * /><br />\r\n" and "<p> </p>" are removed, and every occurrence of each is dropped.
     */
    public EmbeddedWebElement(int childId, String html) {
        super(childId);
        this.html = html.replace("<br /><br />\r\n", "").replace("<p> </p>", "");
    }

    @Override
    protected View updateView(View convertView, AXdViewHolder viewHolder, IRefreshable resource) {
        WebView element;
        try {
            element = (WebView) getViewFromViewHolder(convertView, viewHolder, mElementId);
            if (element == null) {
                return null;
            }
        } catch (ClassCastException cce) {
            return null;
        }
        // When the element is not visible, the WebView is returned as it is, without configuring
        // or loading anything.
        if(mVisibility == View.VISIBLE) {
            loadContent(element);
        }
        return element;
    }

    /**
     * Returns the resource as text, or null if decoding or reading fails. The finally block closes
     * the stream in both cases.
     */
    private String loadRawResource(Context context, int id) {
        String template = null;
        InputStream is = context.getResources().openRawResource(id);
        try {
            template = readAll(new BufferedReader(new InputStreamReader(is, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        return template;
    }

    /**
     * Puts '\n' after every line, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
     */
    private String readAll(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            sb.append('\n');
            line = reader.readLine();
        }
        return sb.toString();
    }

    private void loadContent(WebView webView) {
        String template = null;
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();

        // JavaScript, wide viewport and overview mode are turned on so that scripted embeds can
        // run and the page is laid out against the view's width.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        XdLog.getInstance(getClass().getSimpleName()).d("is accelerated: " + webView.isHardwareAccelerated());

        // The first keyword that matches wins, in this order, so HTML that mentions both "twitter"
        // and "facebook" gets the Twitter template. HTML with none of the keywords falls back to
        // the Dailymotion template.
        if (html.contains("youtube")) {
            template = loadRawResource(webView.getContext(), R.raw.embedded_youtube);
        } else if (html.contains("vimeo")) {
            template = loadRawResource(webView.getContext(), R.raw.embedded_vimeo);
        } else if (html.contains("twitter")) {
            template = loadRawResource(webView.getContext(), R.raw.embedded_twitter);
        } else if (html.contains("liveleak")) {
            template = loadRawResource(webView.getContext(), R.raw.embedded_liveleak);
        } else if (html.contains("facebook")) {
            template = loadRawResource(webView.getContext(), R.raw.embedded_facebook);
        } else {
            template = loadRawResource(webView.getContext(), R.raw.embedded_dailymotion);
        }
        // If the template could not be read, nothing is loaded and the WebView keeps whatever it
        // showed before.
        if (template != null) {
            // Every "{messageHere}" is replaced. The page is loaded with a fixed https base URL,
            // so relative links and scripts in it resolve against that origin.
            String page = template.replace("{messageHere}", html);
            webView.loadDataWithBaseURL("https://news-portal.example", page, "text/html", "utf-8", null);
        }
    }
}
