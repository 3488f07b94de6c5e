/*
 * Shows a material's image gallery in a ViewPager, with a slide counter in a custom action bar
 * view and a collapsible description panel under the images. initViews reads the article id and
 * type from the intent and asks the material manager for the material. materialHandler stores it,
 * inserts an advert placeholder slide, and creates or refreshes the pager adapter. Each delivery
 * and each page selection runs showSlide, which fills the panel for the current item, and
 * layoutDescription picks one of three touch behaviours from the text's line count. The flags
 * descriptionExpanded and actionBarHidden and the measured wrapperHeight are shared by the touch,
 * page, zoom and tap callbacks, which flip them together with the animations.
 */
package pl.wp.sport.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.EnumSet;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.components.ZoomPageTransformer;
import pl.wp.sport.components.gallery.GalleryPagerAdapter;
import pl.wp.sport.components.gallery.HeightAnimation;
import pl.wp.sport.components.gallery.LockableScrollView;
import pl.wp.sport.components.gallery.TappableLinearLayout;
import pl.wp.sport.components.gallery.ViewOverlayDrawable;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Image;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.fragment.FragmentGalleryItem;
import pl.wp.sport.fragment.FragmentGallerySocialItem;
import pl.wp.sport.util.ImageShareHelper;
import pl.wp.sport.util.StringUtils;

public class ActivityGallery extends ActivityBase implements FragmentGalleryItem.OnImageAction, FragmentGallerySocialItem.OnContentClicked {

    /**
     * Set only by materialHandler on a non-null delivery. Its gallery list is changed in place by
     * addAdvert and removeAdvert, so list indices and pager pages stay the same.
     */
    private Material material;
    private ViewPager pager;
    /**
     * Index of the last selected page, advert slide included. It is saved under "index" across
     * recreation and used by the share button.
     */
    private int currentIndex;
    private Material.Type materialType;
    private long articleId;
    private TappableLinearLayout descriptionWrapper;
    private TextView titleText;
    private TextView subtitleText;
    private PageChangeListener pageChangeListener;
    private View rootView;
    /**
     * True while a touch has grown the panel. Touch listeners flip it, and a page change resets it
     * after collapsing the panel.
     */
    private boolean descriptionExpanded = false;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Whether the panel and action bar are faded out by a zoom or a tap. showSlide and
     * layoutDescription set it back to false when a slide is shown.
     */
    private boolean actionBarHidden = false;
    private LockableScrollView scrollWrapper;
    /**
     * Collapsed panel height, measured by LayoutHeightListener after layoutDescription clamps the
     * text to 2 lines. Collapse animations shrink back to it, and it stays 0 until the first
     * measurement.
     */
    private int wrapperHeight;
    private View actionBarView;
    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView titleView;

    private ActionBar actionBar;

    private final IDataHandler<Material> materialHandler = new IDataHandler<Material>() {

        @Override
        public void onData(Material data, Source source) {
            handleMaterial(data, source);
        }

        public void handleMaterial(Material data, Source source) {
            // Deliveries that are null, or that arrive while the activity is finishing or being
            // recreated, are dropped, so the pager is not touched then.
            if (data != null && !isChangingConfigurations() && !isFinishing()) {
                material = data;
                // Runs before the adapter sees the material, so the placeholder counts in the
                // slide total.
                addAdvert();
                // The first delivery creates the adapter. Later deliveries, such as the reload on
                // GALLERY_UPDATED, hand the new material to the existing one.
                if (pager.getAdapter() == null) {
                    pager.setAdapter(new GalleryPagerAdapter(getFragmentManager(), material, pager));
                } else {
                    ((GalleryPagerAdapter) pager.getAdapter()).setMaterial(material);
                    pager.getAdapter().notifyDataSetChanged();
                }
                showSlide(material);
            }
        }

        // On failure the current material and pages stay as they are.
        @Override
        public void onError(Exception e, Source source) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same screen name is tracked again each time a swipe settles on a page.
        trackScreen("galeria");
        // Built once and reused for every panel show and hide. Both fades last 500 ms and keep
        // their end alpha.
        showAnimation = createFadeInAnimation();
        hideAnimation = createFadeOutAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // pageChangeListener was added in loadContent and is held in a field so it can be removed
        // here.
        pager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the index written by onSaveInstanceState. Passing false jumps to the page
            // without a smooth scroll.
            currentIndex = savedInstanceState.getInt("index");
            if (!isFinishing() && !isActivityDestroyed()) {
                pager.setCurrentItem(currentIndex, false);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A new ViewOverlayDrawable is set on every focus change, whether focus is gained or lost.
        descriptionWrapper.setBackground(new ViewOverlayDrawable(descriptionWrapper));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_gallery;
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // With no extras, articleId is 0 and materialType is null, and both go to the manager
            // unchanged.
            articleId = getIntent().getLongExtra("BundleArticleId", 0L);
            materialType = (Material.Type) getIntent().getSerializableExtra("BundleArticleType");
        }
        rootView = findViewById(R.id.layout_activity_gallery);

        // Inflated without a parent. setupActionBar later attaches it as the action bar's custom
        // view.
        actionBarView = getLayoutInflater().inflate(R.layout.include_action_bar_gallery, null, false);
        backButton = (ImageButton) actionBarView.findViewById(R.id.action_bar_button_back);
        shareButton = (ImageButton) actionBarView.findViewById(R.id.action_bar_button_share);
        titleView = (TextView) actionBarView.findViewById(R.id.action_bar_text_title);
        
        descriptionWrapper = (TappableLinearLayout) findViewById(R.id.layout_activity_gallery_description_wrapper);
        pager = (ViewPager) findViewById(R.id.layout_gallery_pager);
        titleText = (TextView) findViewById(R.id.layout_activity_gallery_text_title);
        subtitleText = (TextView) findViewById(R.id.layout_activity_gallery_text_subtitle);
        scrollWrapper = (LockableScrollView) findViewById(R.id.layout_activity_gallery_text_subtitle_wrapper);
        // Runs after every lookup, because materialHandler and showSlide write to pager,
        // descriptionWrapper and the text views.
        loadMaterial();
    }

    private void loadMaterial() {
        ApplicationSport.getMaterialManager().getMaterial(articleId, materialType, materialHandler, true);
    }

    // Inserts an advert placeholder slide into longer galleries
    private void addAdvert() {
        // Only galleries with more than 3 images get a placeholder. It goes in at index 2, so it
        // becomes the third slide. For example, 5 images become 6 slides. The manager may hand out
        // the same stored material again, which then has its placeholder already.
        if (material.getGallery().size() > 3 && !"ADVERT".equals(material.getGallery().get(2).getAuthor())) {
            Image image = new Image();
            image.setAuthor("ADVERT");
            material.getGallery().add(2, image);
        }
    }

    /**
     * Removes the item at index 2 whenever more than 3 items remain, which matches where addAdvert
     * inserts. For example, 6 slides become 5, and the adapter is told to refresh.
     */
    public void removeAdvert() {
        if (material.getGallery().size() > 3) {
            material.getGallery().remove(2);
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void loadContent() {
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setPageTransformer(true, new ZoomPageTransformer());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex counts the advert slide too, the same as the indices of the gallery
                // list.
                ImageShareHelper.share(ActivityGallery.this, material, currentIndex);
            }
        });

        pageChangeListener = new PageChangeListener();
        pager.addOnPageChangeListener(pageChangeListener);
        // material is still null if the manager has not answered yet, and showSlide then does
        // nothing.
        showSlide(material);
    }

    /**
     * Acts only on a change of state. Zooming in while shown hides the panel and bar, zooming out
     * while hidden shows them, and repeated calls with the same state do nothing.
     */
    @Override
    public void onZoomAction(boolean zoomed) {
        if (!actionBarHidden && zoomed) {
            descriptionWrapper.startAnimation(hideAnimation);
            actionBarHidden = true;
            getSupportActionBar().hide();
        } else if (actionBarHidden && !zoomed) {
            getSupportActionBar().show();
            descriptionWrapper.startAnimation(showAnimation);
            actionBarHidden = false;
        }
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        this.actionBar.setDisplayShowHomeEnabled(false);
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setCustomView(actionBarView);
        this.actionBar.setDisplayShowCustomEnabled(true);
        // Posted so it runs after the custom view has been attached to its Toolbar parent. It then
        // removes the Toolbar's content insets so the view spans the full width.
        actionBarView.post(new Runnable() {
            @Override
            public void run() {
                ((Toolbar)(actionBarView.getParent())).setContentInsetsAbsolute(0, 0);
            }
        });
        applyThemeColor(Color.BLACK);
    }

    /**
     * Needs the gallery to be longer than the current page index. For example, on page 0 with an
     * adapter count of 6, the counter reads "Slajd 1 z 6". An empty image URL hides the panel and
     * the action bar. Otherwise the panel is filled and laid out.
     */
    private void showSlide(Material material) {
        final int pageNumber = pager.getCurrentItem();
        if (material != null && material.getGallery().size() > pageNumber) {
            // The adapter exists whenever material is non-null, since materialHandler sets both
            // together.
            setTitle("Slajd " + (pageNumber + 1) + " z " + pager.getAdapter().getCount());
            Image image = material.getGallery().get(pageNumber);
            if (image != null) {
                boolean isAdvert = "ADVERT".equals(image.getAuthor());
                descriptionWrapper.setVisibility(isAdvert ? View.INVISIBLE : View.VISIBLE);
                if (StringUtils.isEmpty(image.getUrl())) {
                    hideDescription();
                } else {
                    showDescription(material);
                }
            } else {
                descriptionWrapper.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void hideDescription() {
        descriptionWrapper.setVisibility(View.GONE);
        getSupportActionBar().hide();
        titleText.setText(null);
        subtitleText.setText(null);
    }

    private void showDescription(Material material) {
        getSupportActionBar().show();
        // Limits are lifted before filling so that layoutDescription can count the full text's
        // lines before it clamps both views to 2.
        setUnlimitedLines();
        fillDescriptionText(material);
        layoutDescription();
    }

    private void setUnlimitedLines() {
        titleText.setMaxLines(Integer.MAX_VALUE);
        subtitleText.setMaxLines(Integer.MAX_VALUE);
    }

    private void fillDescriptionText(Material material) {
        if (titleText != null) {
            titleText.setText(nullToEmpty(material.getGallery().get(pager.getCurrentItem()).getName()));
            titleText.startAnimation(showAnimation);
        }
        if (subtitleText != null) {
            // The content is parsed as HTML, while the name is shown as plain text. Both views
            // share the one showAnimation instance.
            subtitleText.setText(Html.fromHtml(nullToEmpty(material.getGallery().get(pager.getCurrentItem()).getContent())));
            subtitleText.startAnimation(showAnimation);
        }
    }

    private void layoutDescription() {
        descriptionWrapper.requestLayout();
        // Uses three tiers. If both texts fit in 2 lines, nothing is hidden and no touch is
        // needed. If the combined count is at most 6, a tap doubles the height. Otherwise the
        // panel grows to full height with scrolling. For example, title 1 and subtitle 4 gives 5,
        // so attachSwipeTouch is used. Title 3 and subtitle 5 gives 8, so the full handlers are
        // used.
        if (subtitleText.getLineCount() <= 2 && titleText.getLineCount() <= 2) {
            clearDescriptionTouch();
        } else if (subtitleText.getLineCount() + titleText.getLineCount() <= 6) {
            attachSwipeTouch();
        } else {
            attachDescriptionTouchHandlers();
        }

        // The listener removes itself after its first callback, so each call records one collapsed
        // height.
        View.OnLayoutChangeListener layoutListener = new LayoutHeightListener();
        descriptionWrapper.addOnLayoutChangeListener(layoutListener);
        // The clamp comes after the line counts above, so the counts still reflect the unclamped
        // text.
        titleText.setMaxLines(2);
        subtitleText.setMaxLines(2);
        descriptionWrapper.setVisibility(View.VISIBLE);
        actionBarHidden = false;
        descriptionWrapper.requestLayout();
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public EnumSet getHandledEvents() {
        return EnumSet.of(ADataManager.EnumEvent.GALLERY_UPDATED);
    }

    @Override
    public void onIncomingEvent(Enum key, Object data) {
        switch ((ADataManager.EnumEvent) key) {
            case GALLERY_UPDATED:
                // Goes through the same handler as loadMaterial, which then hands the new material
                // to the existing adapter.
                ApplicationSport.getMaterialManager().getMaterial(articleId, materialType, materialHandler, true);
                break;
        }
    }

    /**
     * Overloads Activity.setTitle for String arguments. The text goes to the custom action bar's
     * title view.
     */
    private void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onScrollDown() {
        // actionBar stays null until setupActionBar has run.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onScrollUp() {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Keeps the counter, panel and tracking in step with the pager. It is registered in
     * loadContent and removed in onDestroy.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            actionBarHidden = false;
            currentIndex = position;
            // Stops any running fade before the new slide's panel is set up.
            descriptionWrapper.clearAnimation();
            showSlide(material);
            if (descriptionExpanded) {
                scrollWrapper.setScrollingEnabled(false);
                // If the panel was expanded, it shrinks back to wrapperHeight over 500 ms with
                // scrolling turned off.
                descriptionWrapper.startAnimation(new HeightAnimation(descriptionWrapper, wrapperHeight, false, 500));
                descriptionExpanded = false;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // SETTLING follows a released swipe, so each such swipe is tracked as a screen view.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                trackScreen("galeria");
            }
        }
    }

    /**
     * One-shot listener that records the panel height after the next layout pass.
     */
    private class LayoutHeightListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Taken after the 2-line clamp, so this is the collapsed height that later collapses
            // return to.
            wrapperHeight = v.getHeight();
            v.removeOnLayoutChangeListener(this);
        }
    }

    private void clearDescriptionTouch() {
        descriptionWrapper.setOnTouchListener(null);
    }

    /**
     * Used when the combined text fits in 6 lines. Expanding targets twice the current height, for
     * example 120 px becomes 240 px. Scrolling is left off in both directions.
     */
    private void attachSwipeTouch() {
        descriptionWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves are passed on, and an up toggles the
                // panel. Returning true for everything else, including ACTION_DOWN, is what keeps
                // the later up event coming to this listener.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return false;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (descriptionExpanded) {
                        scrollWrapper.setScrollingEnabled(false);
                        HeightAnimation heightAnimation = new HeightAnimation(descriptionWrapper, wrapperHeight, false, 500);
                        heightAnimation.setAnimationListener(new TextAnimationListener());
                        descriptionWrapper.startAnimation(heightAnimation);
                    } else {
                        scrollWrapper.setScrollingEnabled(false);
                        HeightAnimation heightAnimation = new HeightAnimation(descriptionWrapper, descriptionWrapper.getHeight() * 2, true, 500);
                        heightAnimation.setAnimationListener(new TextAnimationListener());
                        descriptionWrapper.startAnimation(heightAnimation);
                    }
                    descriptionExpanded = !descriptionExpanded;
                }
                return true;
            }
        });
    }

    /**
     * Used when the combined text exceeds 6 lines. The panel grows to full height, and its scroll
     * view gets its own close gesture.
     */
    private void attachDescriptionTouchHandlers() {
        // Swipe to open/close description
        attachDescriptionSwipeTouch();

        // Swipe down on scrollview to close description
        attachScrollViewTouch();
    }

    private void attachScrollViewTouch() {
        // Returns false for every event, so the scroll view still scrolls normally. A close counts
        // only if the touch went down while scrolling was on and the view was at its top. For
        // example, down at y=100 and up at y=180 collapses the panel.
        scrollWrapper.setOnTouchListener(new View.OnTouchListener() {

            // Kept across the events of one gesture. A cancel clears touchStarted so a later up is
            // ignored.
            private boolean touchStarted;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollWrapper.isScrollingEnabled() && scrollWrapper.getScrollY() == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStarted = true;
                    startY = event.getAxisValue(MotionEvent.AXIS_Y);
                }
                if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                    touchStarted = false;
                }
                if (MotionEvent.ACTION_UP == event.getAction() && touchStarted) {
                    float endY = event.getAxisValue(MotionEvent.AXIS_Y);
                    if (endY > startY && descriptionExpanded) {
                        //Swipe down on description scroll view
                        scrollWrapper.setScrollingEnabled(false);
                        HeightAnimation heightAnimation = new HeightAnimation(descriptionWrapper, wrapperHeight, false, 500);
                        heightAnimation.setAnimationListener(new TextAnimationListener());
                        descriptionWrapper.startAnimation(heightAnimation);
                        descriptionExpanded = false;
                        touchStarted = false;
                    }
                }
                return false;
            }
        });
    }

    private void attachDescriptionSwipeTouch() {
        descriptionWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return false;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (descriptionExpanded) {
                        scrollWrapper.setScrollingEnabled(false);
                        HeightAnimation heightAnimation = new HeightAnimation(descriptionWrapper, wrapperHeight, false, 500);
                        heightAnimation.setAnimationListener(new TextAnimationListener());
                        descriptionWrapper.startAnimation(heightAnimation);
                    } else {
                        scrollWrapper.setScrollingEnabled(true);
                        // Grows to the root height minus the action bar, for example 1800 - 150 =
                        // 1650 px. Scrolling is enabled so longer text can scroll inside.
                        HeightAnimation heightAnimation = new HeightAnimation(descriptionWrapper, rootView.getHeight() - actionBar.getHeight(), true, 500);
                        heightAnimation.setAnimationListener(new TextAnimationListener());
                        descriptionWrapper.startAnimation(heightAnimation);
                    }
                    descriptionExpanded = !descriptionExpanded;
                }
                return true;
            }
        });
    }

    /**
     * The callers flip descriptionExpanded right after startAnimation, and the animation starts on
     * a later draw. So the flag already holds the target state when onAnimationStart runs.
     */
    private class TextAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            if (descriptionExpanded) {
                titleText.setMaxLines(Integer.MAX_VALUE);
                subtitleText.setMaxLines(Integer.MAX_VALUE);
            } else {
                titleText.setMaxLines(2);
                subtitleText.setMaxLines(2);
            }
            // A single fade-in instance is shared by both text views so they fade together.
            Animation titleAnimation = createFadeInAnimation();
            titleText.startAnimation(titleAnimation);
            subtitleText.startAnimation(titleAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Lays the panel out again once the height animation has finished.
            descriptionWrapper.requestLayout();
        }
    }

    /**
     * Toggles on every tap. Unlike onZoomAction, it uses the stored actionBar field directly.
     */
    @Override
    public void onImageClicked() {
        if (actionBarHidden) {
            descriptionWrapper.startAnimation(showAnimation);
            actionBar.show();
        } else {
            descriptionWrapper.startAnimation(hideAnimation);
            actionBar.hide();
        }
        actionBarHidden = !actionBarHidden;
    }

    /**
     * fillAfter keeps the view at full opacity after the 500 ms fade ends.
     */
    private Animation createFadeInAnimation() {
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        return fadeInAnimation;
    }

    /**
     * fillAfter keeps the view transparent after the fade ends, until a fade-in is started again.
     */
    private Animation createFadeOutAnimation() {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        return fadeOutAnimation;
    }
}
