/*
 * Shows a single photo full screen, loaded from a URL in the intent extras, with a caption and a
 * custom black action bar holding back, share and title views. That bar view is inflated in
 * initViews, wired up in loadContent and installed in setupActionBar. Zooming the image fades the
 * caption out and zooming back out fades it in again.
 */
package pl.wp.sport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.EnumSet;

import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.components.SlantOverlayDrawable;
import pl.wp.sport.components.gallery.TouchableImageView;

public class ActivityPhotoPreview extends ActivityBase {

    private View actionBarView;
    private TouchableImageView photoView;
    private TextView captionView;

    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView actionBarTitle;

    private long photoId;
    private String photoTitle;
    private String photoUrl;
    private boolean captionHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_photo_preview;
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // Extras that are missing leave 0 for the id and null for the URL and title.
            photoId = getIntent().getLongExtra("BundleArticleId", 0);
            photoUrl = getIntent().getStringExtra("BundlePhotoUrl");
            photoTitle = getIntent().getStringExtra("BundlePhotoTitle");
        }

        photoView = (TouchableImageView) findViewById(R.id.layout_activity_photo_preview_image);
        captionView = (TextView) findViewById(R.id.layout_activity_photo_preview_title);

        // Inflated with no parent; setupActionBar attaches it later as the action bar's custom
        // view.
        actionBarView = getLayoutInflater().inflate(R.layout.include_action_bar_gallery, null, false);
        backButton = (ImageButton) actionBarView.findViewById(R.id.action_bar_button_back);
        shareButton = (ImageButton) actionBarView.findViewById(R.id.action_bar_button_share);
        // INVISIBLE hides the share button but keeps its space in the bar, unlike GONE.
        shareButton.setVisibility(View.INVISIBLE);
        actionBarTitle = (TextView) actionBarView.findViewById(R.id.action_bar_text_title);

        trackScreen("inne");
    }

    /**
     * Animates only when the state actually changes, so repeated zoom callbacks do not restart the
     * fade; fillAfter keeps the caption at its final alpha while it still takes its place in the
     * layout.
     */
    public void setCaptionHidden(boolean captionHidden) {
        if (this.captionHidden != captionHidden) {
            this.captionHidden = captionHidden;
            if (captionHidden) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                captionView.startAnimation(anim);
            } else {
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                captionView.startAnimation(anim);
            }
        }
    }

    @Override
    public void loadContent() {
        // Picasso loads the image asynchronously and sets it on photoView when the load finishes.
        Picasso
                .with(getApplicationContext())
                .load(photoUrl)
                .into(photoView);
        captionView.setText(photoTitle);

        photoView.setOnZoomListener(new TouchableImageView.OnZoomListener() {
            @Override
            public void onImageZoomAction(boolean zoomed) {
                // A zoomed image hides the caption, and an unzoomed one shows it again.
                setCaptionHidden(zoomed);
            }

            @Override
            public void onZoomBegin() {

            }

            @Override
            public void onZoomEnd() {

            }
        });

        actionBarTitle.setText(getString(R.string.STR_PHOTO_PREVIEW_TITLE_PHOTO));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();

                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");

                startActivity(share);
            }
        });
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view has a parent only after it is attached, so the inset reset is posted;
        // zeroing the Toolbar's content insets lets the view use the bar's full width, and the
        // cast requires that parent to be a Toolbar.
        actionBarView.post(new Runnable() {
            @Override
            public void run() {
                Toolbar parent = (Toolbar) actionBarView.getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }
        });
        
        applyThemeColor(Color.BLACK);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A fresh SlantOverlayDrawable is built from the caption view on every focus change,
        // whether focus is gained or lost.
        captionView.setBackgroundDrawable(new SlantOverlayDrawable(captionView));
    }

    @Override
    public EnumSet getHandledEvents() {
        // Returning null means this screen subscribes to no data events.
        return null;
    }

    @Override
    public void onIncomingEvent(Enum event, Object data) {

    }
}
