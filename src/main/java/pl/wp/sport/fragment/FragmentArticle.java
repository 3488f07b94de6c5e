/*
 * Shows one article: header image, category, title, lead, date, two like buttons, and a body split
 * into web views of three content chunks each, with advert holders between them. setupView runs
 * from onCreateView and binds the views. It then builds one web view per three chunks, and
 * prepareArticleWebView wires a fullscreen video client before prepareMaterialContent loads HTML
 * and starts the advert request, whose callback fills holders by slot. The Material and rekId are
 * set by newInstance and kept through the saved-state bundle; rekId also picks the category name.
 * Lifecycle and pager visibility pause or resume every web view, and a scroll listener hides or
 * shows the action bar.
 */
package pl.wp.sport.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.widget.LikeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pl.gwp.saggitarius.constructor.SaggitariusAdvert;
import pl.gwp.saggitarius.utils.AdBundle;
import pl.gwp.saggitarius.utils.OnAdBundle;
import pl.wp.android.tools.components.fragments.AXdFragment;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityGallery;
import pl.wp.sport.activity.ActivityPhotoPreview;
import pl.wp.sport.activity.ActivityTest;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.util.AdvertHelper;
import pl.wp.sport.util.CategoryFormatter;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.util.DisplayUtils;
import pl.wp.sport.util.ImageLoader;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.model.ContentChunk;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.views.SnackbarProvider;
import pl.wp.sport.views.video.FullscreenChromeClient;
import pl.wp.sport.views.video.VideoEnabledWebView;

import rx.functions.Action1;

public class FragmentArticle extends AXdFragment {
    /**
     * Keys under which onSaveInstanceState stores the material and rekId, read back in onCreate.
     */
    private static final String BUNDLE_ARTICLE_MATERIAL = "BundleFragmentArticleMaterialKey";
    private static final String BUNDLE_ARTICLE_REK_ID = "BundleFragmentArticleRekIdKey";
    /**
     * Content chunks rendered per web view; seven chunks give three web views, starting at chunks
     * 0, 3 and 6.
     */
    private static final int PARAGRAPHS_PER_WEBVIEW = 3;

    /**
     * Filled in setupView with one web view per chunk group and read by index in
     * prepareMaterialContent; the first entry is also handed to the fullscreen client, and all are
     * paused and resumed together.
     */
    private List<VideoEnabledWebView> mArticleWebView = new ArrayList<>();
    private CallbackManager mFacebookLikeCallbackManager;
    private FrameLayout mProgressBar;
    private FullscreenChromeClient mVideoEnabledWebChromeClient;
    private ImageView mImageView;
    private LikeView  mLikeViewArticle;
    private LikeView  mLikeViewPage;
    private LinearLayout mButtonGallery;
    private LinearLayout mParagraphsContainer;
    private LinearLayout mSectionsHolder;
    private Material mMaterial;
    private NestedScrollView mScrollView;
    private SnackbarProvider mSnackbarProvider;
    private String mCategoryName;
    private TextView mTextCategory;
    private TextView mTextDate;
    private TextView mTextLead;
    private TextView mTextTitle;
    private View mArticleView;
    private int mRekId;
    private int mAdsInserted = 0;
    /**
     * Holds the advert from the latest callback; each new bundle overwrites it.
     */
    private SaggitariusAdvert mSaggitariusAdvert;
    /**
     * Fields are set directly on the instance; setRetainInstance(true) keeps this same object
     * across configuration changes, such as the switch to landscape for fullscreen video, so the
     * values survive without arguments.
     */
    public static FragmentArticle newInstance(Material material, int rekId) {
        FragmentArticle fragmentArticle = new FragmentArticle();
        fragmentArticle.mMaterial = material;
        fragmentArticle.mRekId = rekId;
        fragmentArticle.setRetainInstance(true);
        fragmentArticle.setHasOptionsMenu(true);
        return fragmentArticle;
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement SnackbarProvider; the reference is dropped again in onDetach.
        if (!(context instanceof SnackbarProvider)) {
            throw new ClassCastException("Activity must implement SnackbarProvider");
        }
        mSnackbarProvider = (SnackbarProvider) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mSnackbarProvider = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArticleView = inflater.inflate(R.layout.layout_fragment_article, container, false);
        setupView(mArticleView);
        return mArticleView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the like buttons' callback manager, which onCreate creates, so
        // onCreate must have run first.
        mFacebookLikeCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default passed to getInt keeps the rekId from newInstance when the key is absent.
        if (savedInstanceState != null) {
            // Restores the material and rekId when the fragment is recreated from saved state.
            mMaterial = (Material) savedInstanceState.getSerializable(BUNDLE_ARTICLE_MATERIAL);
            mRekId = savedInstanceState.getInt(BUNDLE_ARTICLE_REK_ID, mRekId);
        }
        // Derived after the restore so the name follows the restored rekId.
        mCategoryName = CategoryMapper.getCategoryName(mRekId);
        mFacebookLikeCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideos();
    }
    private void loadAdverts() {
        // Holders must exist before the request, because the callback places adverts into existing
        // container children by index.
        generateEmptyLayoutsForAdverts(8);
        // Requests 300x250 adverts for this rekId and slot configuration; each emitted bundle goes
        // to onAdsLoaded, and an error is only logged.
        SaggitariusAdvert.SagittaRXiusAdvert(
                new AdBundle.Builder()
                        .withSiteUrl(AdvertHelper.siteUrl)
                        .withContentArray(new ArrayList<String>())
                        .withHeight(250)
                        .withWidth(300)
                        .withContext(getContext())
                        .withRekId(mRekId)
                        .withSlotsConfig(AdvertHelper.relationAdsByCategory)
                        .build())
                .subscribe(new Action1<OnAdBundle>() {
                    @Override
                    public void call(OnAdBundle onAdBundle) {
                        onAdsLoaded(onAdBundle);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "loadAdvert: error!", throwable);
                    }
                });
    }

    /**
     * Maps each slot to a holder index; for example slot "005" goes to index 2, the holder after
     * the first web view. Slot "010" is passed to AdvertHelper with the activity instead of a
     * holder.
     */
    final void onAdsLoaded(OnAdBundle bundle) {
        mSaggitariusAdvert = bundle.getSaggitariusAdvert();
        // While the fragment is not visible the advert is stored but not shown.
        if (isVisible()) {
            switch (bundle.getSlot()) {
                case "003":
                    addAdvertBetweenParagraphs(mSaggitariusAdvert, 0, bundle.getSlot());
                    break;
                case "005":
                    addAdvertBetweenParagraphs(mSaggitariusAdvert, 2, bundle.getSlot());
                    break;
                case "011":
                    addAdvertBetweenParagraphs(mSaggitariusAdvert, 4, bundle.getSlot());
                    break;
                case "012":
                    addAdvertBetweenParagraphs(mSaggitariusAdvert, 6, bundle.getSlot());
                    break;
                case "030":
                    addAdvertBetweenParagraphs(mSaggitariusAdvert, 8, bundle.getSlot());
                    break;
                case "010":
                    AdvertHelper.showAdvertIfActive(getActivity(), mSaggitariusAdvert, bundle.getSlot());
                    break;
                default:
                    break;
            }
        }
    }

    private void addAdvertBetweenParagraphs(SaggitariusAdvert saggitariusAdvert, int paragraphIndex, String slot) {
        // Skips slots with no holder; with one web view the container holds holder, view, holder
        // (three children), so index 4 and above are ignored.
        if (paragraphIndex < mParagraphsContainer.getChildCount()) {
            saggitariusAdvert.showAdvert(slot, (LinearLayout) mParagraphsContainer.getChildAt(paragraphIndex));
        }
    }

    // Inserts empty advert containers at every second position between the paragraph views.
    private void generateEmptyLayoutsForAdverts(int index) {
        // Each insert shifts the later children right, so holders land at 0, 2, 4, 6 and 8 with one
        // paragraph view between each. The bound is rechecked against the growing count. With two
        // paragraph views: insert at 0 (count 3), at 2 (count 4), at 4 (count 5), then 6 > 5
        // stops, giving holder, view, holder, view, holder. An index of 8 allows at most five
        // holders.
        for (int i = 0; i <= index && i <= mParagraphsContainer.getChildCount(); i += 2) {
            LinearLayout linearLayout = new LinearLayout(mParagraphsContainer.getContext());
            linearLayout.setGravity(Gravity.CENTER);
            mParagraphsContainer.addView(linearLayout, i);
        }
    }

    /**
     * Does nothing unless the fragment is added; otherwise binds every view first, because the
     * later steps use the fields set here.
     */
    private void setupView(View view) {
        if (isAdded()) {
            mImageView = (ImageView) view.findViewById(R.id.layout_fragment_article_image);
            mScrollView = (NestedScrollView) view.findViewById(R.id.layout_fragment_article_wrapper);
            mProgressBar = (FrameLayout) view.findViewById(R.id.layout_fragment_article_progress);
            mTextLead = (TextView) view.findViewById(R.id.layout_fragment_article_lead);
            mTextDate = (TextView) view.findViewById(R.id.layout_fragment_article_text_date);
            mTextTitle = (TextView) view.findViewById(R.id.layout_fragment_article_title);
            mTextCategory = (TextView) view.findViewById(R.id.layout_fragment_article_text_category);
            mLikeViewPage = (LikeView) view.findViewById(R.id.layout_fragment_article_like_button_page);
            mLikeViewArticle = (LikeView) view.findViewById(R.id.layout_fragment_article_like_button_article);
            mButtonGallery = (LinearLayout) view.findViewById(R.id.layout_fragment_article_button_gallery);
            mParagraphsContainer = (LinearLayout) view.findViewById(R.id.layout_fragment_article_paragraphs_and_ads_container);
            mSectionsHolder = (LinearLayout) view.findViewById(R.id.layout_fragment_article_sections_holder);

            mScrollView.setOnScrollChangeListener(mScrollChangeListener);
            mImageView.setOnClickListener(mImageClickListener);
            loadArticleImage();
            initDebugView(view);
            // Shown until prepareArticleWebView finishes; that only runs when mMaterial is not
            // null, so without a material it stays visible.
            mProgressBar.setVisibility(View.VISIBLE);

            mLikeViewArticle.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
            mLikeViewArticle.setLikeViewStyle(LikeView.Style.BOX_COUNT);

            mLikeViewPage.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
            mLikeViewPage.setLikeViewStyle(LikeView.Style.BOX_COUNT);
            // The page button always points at one fixed page, while the article button below
            // follows the material's URL.
            mLikeViewPage.setObjectIdAndType("https://www.facebook.com/SportoweFakty/", LikeView.ObjectType.PAGE);

            if (mMaterial != null) {
                CategoryFormatter.formatCategory(mMaterial, mTextCategory);
                mTextTitle.setText(mMaterial.getTitle());
                mTextLead.setText(mMaterial.getLead());
                mTextDate.setText(mMaterial.getMaterialDate());

                mLikeViewArticle.setObjectIdAndType(mMaterial.getUrl(), LikeView.ObjectType.PAGE);
            }

            mButtonGallery.setOnClickListener(mGalleryButtonClickListener);

            if (mMaterial != null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // With a retained instance setupView runs again for each new view, so web views
                // from the previous layout are dropped first.
                mArticleWebView.clear();
                // One web view per started group of three chunks, so the count is the chunk count
                // divided by three, rounded up; prepareMaterialContent walks the same steps, so
                // its index stays in range.
                for (int i = 0; i < mMaterial.getContent().size(); i += PARAGRAPHS_PER_WEBVIEW) {
                    // Inflated without a parent; the cell's root view is what
                    // prepareMaterialContent later adds to the container.
                    mArticleWebView.add((VideoEnabledWebView) inflater.inflate(R.layout.cell_article_paragraph, null).findViewById(R.id.layout_fragment_article_webview));
                }
                hideOrShowGalleryButtonDependingOnMaterial(mMaterial);
                prepareArticleWebView(view);
            }
        }
    }

    private void initDebugView(View view) {
        ImageView btnDebug = (ImageView) view.findViewById(R.id.layout_fragment_article_debug);
        // The debug button is hidden here; its listener would open a test screen with the
        // material's toString text.
        btnDebug.setVisibility(View.GONE);
        btnDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMaterial != null) {
                    Intent intent = new Intent(getActivity(), ActivityTest.class);
                    intent.putExtra("KEY_BUNDLE_BODY", mMaterial.toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
                }
            }
        });
    }

    private final View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs a photo; an article opens the photo preview, a video opens the web player only
            // when the material has no video list, and other types ignore the tap.
            if (mMaterial.getPhoto() != null) {
                switch (mMaterial.getType()) {
                    case ARTICLE:
                        startActivityPhotoPreview();
                        break;
                    case VIDEO:
                        if (mMaterial.getVideo() == null || mMaterial.getVideo().size() == 0) {
                            startActivityWebViewWithVideo();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void loadArticleImage() {
        // Resizes to the full screen width and the news-height dimension so centerCrop has a
        // target size; the callback receives the image view.
        Picasso
                .with(getActivity())
                .load(mMaterial.getPhoto())
                .placeholder(R.drawable.placeholder)
                .resize(getResources().getDisplayMetrics().widthPixels, (int) getResources().getDimension(R.dimen.DIM_GLO_NEWS_HEIGHT))
                .centerCrop()
                .into(mImageView, new ImageLoader.CenterCropCallback(mImageView));

    }

    // Opens the first video link found in the content, up to the closing quote.
    private void startActivityWebViewWithVideo() {
        if (mMaterial.getContent() != null) {

            for (ContentChunk element : mMaterial.getContent()) {
                if (element != null) {
                    // The URL runs from the prefix to the next double quote; a chunk with the
                    // prefix but no closing quote is skipped and the search goes on, and the loop
                    // stops after the first match.
                    String data = element.getData();

                    final String startTag = "http://sport.tvp.pl";
                    int startIndex = data.indexOf(startTag);

                    if (startIndex != -1) {
                        int endIndex = data.indexOf('"', startIndex);

                        if (endIndex != -1) {
                            String urlVideo = data.substring(startIndex, endIndex);

                            ActivityWebView.start(getContext(), urlVideo, mMaterial.getCategoryColor());
                            break;
                        }
                    }
                }
            }
        }
    }

    private void startActivityPhotoPreview() {
        Intent intent = new Intent(getActivity(), ActivityPhotoPreview.class);
        // The preview gets the photo URL, article id and title under these extra keys.
        intent.putExtra("BundlePhotoUrl", mMaterial.getPhoto());
        intent.putExtra("BundleArticleId", mMaterial.getId());
        intent.putExtra("BundlePhotoTitle", mMaterial.getTitle());
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
    }

    private void prepareArticleWebView(View view) {
        // Runs first so the chrome client exists before prepareMaterialContent assigns it to each
        // web view.
        prepareVideo(view);

        // Gallery and photo-article types get no body web views and no advert request; the
        // progress bar is hidden in every case.
        if (mMaterial.getType() != Material.Type.GALLERY && mMaterial.getType() != Material.Type.PHOTOARTICLE) {
            prepareMaterialContent();
        }

        mProgressBar.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void prepareMaterialContent() {
        // i is the first chunk of each group and webViewIterator the matching web view, advancing
        // together.
        for(int i = 0, webViewIterator = 0; i < mMaterial.getContent().size(); i+= PARAGRAPHS_PER_WEBVIEW, webViewIterator++) {
            VideoEnabledWebView webView = mArticleWebView.get(webViewIterator);

            // Not null here: prepareVideo returns early only for an empty list, and then this loop
            // has no iterations.
            webView.setWebChromeClient(mVideoEnabledWebChromeClient);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            webView.setFocusable(false);
            webView.getSettings().setAllowFileAccess(true);

            // Every link opens in ActivityWebView with the category colour; returning true keeps
            // the inline view on the article, and a tap while detached is swallowed.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isAdded() && getActivity() != null) {
                        ActivityWebView.start(getActivity(), url, mMaterial.getCategoryColor());
                    }

                    return true;
                }
            });

            // HTML for chunks i to i+2, tagged with rekId as text and a fixed app identifier.
            String html = mMaterial.getArticleFormattedContent(
                    PARAGRAPHS_PER_WEBVIEW,
                    i,
                    "" + mRekId,
                    "app_sportwp_android");

            webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);

            // The cell root holding the web view is appended, so groups appear in chunk order.
            mParagraphsContainer.addView((ViewGroup) webView.getParent());
        }
        // Called after every group is added because holder placement depends on the final child
        // count.
        loadAdverts();
    }

    private void prepareVideo(View view) {
        // Without web views there is nothing to make fullscreen, and mVideoEnabledWebChromeClient
        // stays null.
        if (!isAdded() || mArticleWebView.size() == 0) {
            return;
        }
        View nonVideoLayout = view.findViewById(R.id.layout_fragment_article_wrapper);

        ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videoLayout);
        // noinspection all
        View loadingView = getActivity().getLayoutInflater().inflate(R.layout.video_loading, null);

        // The scroll wrapper is the normal layout and videoLayout receives the fullscreen video;
        // the client is bound to the first web view though all web views use it.
        mVideoEnabledWebChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, mArticleWebView.get(0));
        // Hides the action bar and switches to landscape while a video is in fullscreen.
        mVideoEnabledWebChromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    hideActionBar();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    showActionBar();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * Back leaves a full-screen video first.
     */
    @Override
    public boolean onBackPressed() {
        // Returns true only when the client consumes the press; a null client leaves back to the
        // host.
        return mVideoEnabledWebChromeClient != null && mVideoEnabledWebChromeClient.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_ARTICLE_MATERIAL, mMaterial);
        outState.putInt(BUNDLE_ARTICLE_REK_ID, mRekId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager visibility changes pause or resume the web views just like onPause and onResume.
        if (!isVisibleToUser) {
            pauseVideos();
        } else {
            resumeVideos();
        }
    }

    private void pauseVideos() {
        for (VideoEnabledWebView videoEnabledWebView : mArticleWebView) {
            // Null entries are skipped.
            if (videoEnabledWebView != null) {
                videoEnabledWebView.onPause();
            }
        }
    }

    private void resumeVideos() {
        for (VideoEnabledWebView videoEnabledWebView : mArticleWebView) {
            if (videoEnabledWebView != null) {
                videoEnabledWebView.onResume();
            }
        }
    }

    /**
     * Gallery and photo-article show the gallery button and lead; other types make the button
     * INVISIBLE, keeping its space, and remove the lead with GONE.
     */
    private void hideOrShowGalleryButtonDependingOnMaterial(Material material) {
        switch (material.getType()) {
            case GALLERY:
            case PHOTOARTICLE:
                mButtonGallery.setVisibility(View.VISIBLE);
                mTextLead.setVisibility(View.VISIBLE);
                break;
            default:
                mButtonGallery.setVisibility(View.INVISIBLE);
                mTextLead.setVisibility(View.GONE);
                break;
        }
    }

    //region gallery

    private final View.OnClickListener mGalleryButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Offline, a snackbar replaces opening the gallery.
            if (ApplicationSport.isNetworkConnected()) {
                Intent intent = new Intent(getActivity(), ActivityGallery.class);
                intent.putExtra("BundleArticleId", mMaterial.getId());
                intent.putExtra("BundleArticleType", mMaterial.getType());

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
            } else {
                mSnackbarProvider.showSnackbar(getString(R.string.STR_GALLERY_NOT_ACCESSIBLE_IN_OFFLINE));
            }
        }
    };
    //endregion

    @Override
    public EnumSet getHandledEvents() {
        // Registers only for connection-status changes.
        return EnumSet.of(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED);
    }

    @Override
    public void onIncomingEvent(Enum event, Object data) {
        final ADataManager.EnumEvent eventTmp = (ADataManager.EnumEvent) event;

        switch (eventTmp) {
            case CONNECTION_STATUS_CHANGED:
            default: {
                break;
            }
        }
    }

    private final NestedScrollView.OnScrollChangeListener mScrollChangeListener = new NestedScrollView.OnScrollChangeListener() {

        // Down, none and up are 1, 0 and -1, so clamping a scroll delta yields one of them
        // directly.
        private static final int DIRECTION_DOWN = 1;
        private static final int DIRECTION_NONE = DIRECTION_DOWN - 1;
        private static final int DIRECTION_UP   = DIRECTION_NONE - 1;

        private final int SCROLL_THRESHOLD = (int) DisplayUtils.dpToPx(48);

        private int mActionBarHeight = 0;
        private int mStartScrollY = 0;
        private int mLastDirection = DIRECTION_NONE;

        @Override
        public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // For example, a delta of 37 gives 1, -5 gives -1, and 0 gives 0.
            int direction = Math.max(DIRECTION_UP, Math.min(DIRECTION_DOWN, scrollY - oldScrollY));

            // Each change of direction, including a stop, restarts measurement from the previous
            // position, so distance is the travel since the last change.
            if (direction != mLastDirection) {
                mStartScrollY = oldScrollY;
            }

            mLastDirection = direction;

            int distance = Math.abs(scrollY - mStartScrollY);

            // Within the action bar height of the top the bar is always shown; otherwise 48dp of
            // travel up shows it and 48dp down hides it. Scrolling down from 500 to 548 in one
            // direction hides it.
            if (scrollY < getActionBarHeight() || (direction == DIRECTION_UP && distance >= SCROLL_THRESHOLD)) {
                showActionBar();
            } else if (direction == DIRECTION_DOWN && distance >= SCROLL_THRESHOLD) {
                hideActionBar();
            }

            showSnackBarIfNeeded();

        }
        
        private void showSnackBarIfNeeded() {
            // At the bottom while offline a snackbar appears, and again on every later scroll
            // event there.
            if (!mScrollView.canScrollVertically(1) && !ApplicationSport.isNetworkConnected()) {
                mSnackbarProvider.showSnackbar(getString(R.string.STR_ERROR_NO_CONNECTION));
            }
        }
        private int getActionBarHeight() {
            // Zero means not yet computed; when the host is not an ActivityBase it stays zero, so
            // the near-top test never passes.
            if (mActionBarHeight != 0) {
                return mActionBarHeight;
            }

            if (getActivity() instanceof ActivityBase) {
                ActionBar actionBar = ((ActivityBase) getActivity()).getSupportActionBar();

                if (actionBar != null && actionBar.getHeight() > 0) {
                    mActionBarHeight = actionBar.getHeight();
                }
                else {
                    // Falls back to 48dp when the bar is missing or not yet measured.
                    mActionBarHeight = (int) DisplayUtils.dpToPx(48);
                }
            }

            return mActionBarHeight;
        }
    };

    protected void hideActionBar() {
        // Uses the ActivityBase method when available, else the support action bar; a null
        // activity is ignored.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).hideActionBar();
            } else if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        }
    }

    protected void showActionBar() {
        // Mirrors hideActionBar with the same order of checks.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).showActionBar();
            } else if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }
        }
    }
}
