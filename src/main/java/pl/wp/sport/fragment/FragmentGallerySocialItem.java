/*
 * Shows one social-media gallery item, the embedded post held in the Image content, inside a
 * WebView, and reports the vertical direction of each touch to the host activity through
 * OnContentClicked. The host is captured in onAttach and cleared in onDetach. onCreateView finds
 * the WebView and installs the touch listener, onActivityCreated loads either the wrapped HTML or
 * about:blank, and onDestroyView destroys the WebView. setupSocial wraps the content in a minimal
 * HTML page, adding the Twitter or Facebook embed scripts when the content mentions them.
 */
package pl.wp.sport.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pl.wp.sport.R;
import pl.wp.sport.data.model.Image;

public class FragmentGallerySocialItem extends Fragment {

    private static final String TAG = "Social Item";

    private Image itemData;
    private WebView mSocialView;
    /**
     * Y position at the last ACTION_DOWN, compared with yAxisEnd on ACTION_UP to choose the
     * direction.
     */
    private float yAxisBegin;
    private float yAxisEnd;
    private OnContentClicked onContentClickedInterface;

    public static interface OnContentClicked {
        void onScrollUp();
        void onScrollDown();
    }

    public static FragmentGallerySocialItem newInstance(Image itemData) {
        FragmentGallerySocialItem f = new FragmentGallerySocialItem();
        f.setRetainInstance(true);
        f.itemData = itemData;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onContentClickedInterface = (OnContentClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContentClicked");
        }
    }

    @Override
    public void onDetach() {
        onContentClickedInterface = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_gallery_social, null);
        mSocialView = (WebView) rootView.findViewById(R.id.item_gallery_social);
        setListener();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The WebView goes away with the view; because the instance is retained, the next
        // onCreateView inflates and finds a new one.
        mSocialView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (itemData != null) {
            setupSocial();
        } else {
            mSocialView.loadUrl("about:blank");
        }
    }

    private void setListener() {
        mSocialView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example: down at y=400 and up at y=150 gives 400 >= 150, so onScrollDown is
                // called; releasing at y=600 instead calls onScrollUp. Equal values, as on a tap
                // without movement, count as down.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    yAxisBegin = event.getAxisValue(MotionEvent.AXIS_Y);
                }

                if(MotionEvent.ACTION_UP == event.getAction()) {
                    yAxisEnd = event.getAxisValue(MotionEvent.AXIS_Y);
                    if(yAxisBegin >= yAxisEnd)
                        onContentClickedInterface.onScrollDown();
                    else
                        onContentClickedInterface.onScrollUp();
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles clicks itself.
                return false;
            }
        });
    }

    private void setupSocial() {
        String data = itemData.getContent();

        StringBuilder html = new StringBuilder();
        html.append("<html><head>\n");

        // Scripts are chosen by a plain substring test: content containing "twitter" gets a loadx
        // helper that writes data.html into the document plus the Twitter widgets script, and
        // content containing "fb-post" gets the Facebook SDK. Both can apply to the same item.
        if (data.contains("twitter")) {
            html.append("<script type=\"text/javascript\">function loadx(data) { document.write(data.html); } </script>\n");
            html.append("<script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>\n");
        }

        if (data.contains("fb-post")) {
            html.append("<script src=\"https://connect.facebook.net/pl_PL/all.js#xfbml=1&amp;version=v2.2\" async></script>\n");
        }

        html.append(data)
                .append("</body></html>");


        // The https base URL gives the page an origin for resolving relative references.
        // JavaScript is switched on here because the embed scripts added above have to run to
        // render the posts.
        mSocialView.loadDataWithBaseURL("https://sport.example", html.toString(), "text/html", "utf-8", null);
        mSocialView.getSettings().setAppCacheEnabled(true);
        mSocialView.getSettings().setJavaScriptEnabled(true);
        mSocialView.getSettings().setLoadsImagesAutomatically(true);
        mSocialView.getSettings().setLoadWithOverviewMode(true);
    }
}
