/*
 * Shows the news materials of one category as a scrolling list, with adverts mixed in at fixed
 * positions. The category id, name, rekid and standalone flag live in the fragment arguments set
 * by newInstance. Pages of materials arrive through onData, which replaces mMaterials, while
 * loadAdverts fills mAds keyed by material index; getData merges both into cells each time the
 * list reloads. A touch listener hides or shows the host's header on vertical drags, and a tap on
 * a news cell opens either a live relation or an article.
 */
package pl.wp.sport.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.gwp.saggitarius.constructor.SaggitariusAdvert;
import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.gwp.saggitarius.utils.AdBundle;
import pl.gwp.saggitarius.utils.OnAdBundle;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.activity.base.ActionBarHost;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.GloNewsCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.cells.NewsLayoutCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.util.AdvertHelper;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.util.ListUtils;

public class FragmentListCategory extends AutoRefreshFragmentList implements IDataHandler<List<Material>> {

    private static final String BUNDLE_CATEGORY_ID = "CategoryId";
    private static final String BUNDLE_CATEGORY_NAME = "CategoryName";
    private static final String BUNDLE_CATEGORY_STANDALONE = "CategoryStandalone";
    private static final String BUNDLE_REKID = "Rekid";
    private static final int MAX_NUMBER_OF_GLONEWS = 4;
    /**
     * Holds the materials last accepted by onData; their indices are the keys used in mAds and the
     * position passed to the article screen.
     */
    private ArrayList<Material> mMaterials = new ArrayList<>();
    /**
     * Adverts keyed by the index of the material they precede; a later advert stored under the
     * same key replaces the earlier one.
     */
    private HashMap<Integer, AdvertCell> mAds = new HashMap<>();

    public long getCategoryId() {
        return getArguments().getLong(BUNDLE_CATEGORY_ID);
    }

    public String getCategoryName() {
        return getArguments().getString(BUNDLE_CATEGORY_NAME);
    }

    public int getRekid() {
        return getArguments().getInt(BUNDLE_REKID);
    }

    public String getCategoryNameByRekid(int rekid) {
        return CategoryMapper.getCategoryName(rekid);
    }

    public boolean isStandaloneCategory() {
        return getArguments().getBoolean(BUNDLE_CATEGORY_STANDALONE);
    }

    protected HashMap<Integer, AdvertCell> getAds() {
        return mAds;
    }

    protected ArrayList<Material> getMaterials() {
        return mMaterials;
    }

    /**
     * Retaining the instance keeps mMaterials and mAds across configuration changes, and the
     * fragment takes part in the options menu.
     */
    public static FragmentListCategory newInstance(long categoryId, String categoryName, int rekid, boolean standalone) {
        FragmentListCategory fragment = new FragmentListCategory();

        Bundle args = new Bundle();
        args.putLong(BUNDLE_CATEGORY_ID, categoryId);
        args.putString(BUNDLE_CATEGORY_NAME, categoryName);
        args.putInt(BUNDLE_REKID, rekid);
        args.putBoolean(BUNDLE_CATEGORY_STANDALONE, standalone);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onData(List<Material> materials, Source source) {
        // Replaces the list only for a non-null source while the fragment is attached. LOCAL_DB
        // data equal to the current list is skipped, so an unchanged cache hit neither advances
        // pagination nor rebuilds the materials, while any other source is accepted even when
        // identical.
        if (source != null && isAdded() && (source != Source.LOCAL_DB || !ListUtils.areEqual(mMaterials, materials))) {
            getPaginationManager().onPageLoaded();
            mMaterials.clear();
            mMaterials.addAll(materials);
        }
        // Runs in every case, so the progress cell disappears even when the data was ignored.
        setLoadingData(false);
        mList.reloadData();
    }

    @Override
    public void onError(Exception e, Source source) {
        // Pagination is told of the failure before the attached check, so this runs even when the
        // fragment is detached.
        getPaginationManager().onPageLoadFailed();
        mLog.e(e.getMessage());

        if (isAdded()) {
            setLoadingData(false);
            mList.reloadData();
        }

        // The snackbar appears only while the fragment is visible, so failures of a background
        // page stay silent.
        if (isVisible()) {
            getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
        }
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public int getVerticalOffsetForRefreshIndicator() {
        // A non-standalone category sits under the double-size action bar, matching the taller
        // BlankCell that getData puts at the top.
        if (!isStandaloneCategory()) {
            return (int) getResources().getDimension(R.dimen.DIM_ACTION_BAR_DOUBLE_SIZE);
        }

        return (int) getResources().getDimension(R.dimen.DIM_ACTION_BAR_HEIGHT);
    }

    @Override
    protected void init(XdList list) {
        super.init(list);

        list.setOnTouchListener(new View.OnTouchListener() {
            float startY = 0;
            float dist = 0;
            boolean isMenuHide = false;
            // Threshold in dp. A 25 dp upward drag hides the header and the action bar, and a 25 dp
            // downward drag shows them again.
            static final int DISTANCE = 25;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the drag baseline in pixels.
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dist = event.getY() - startY;

                        // The drag distance is converted to dp, and a negative value means the
                        // finger moved up. isMenuHide keeps hideHeader and showHeader from being
                        // called again while the state is unchanged.
                        if (pxToDp((int) dist) <= -DISTANCE && !isMenuHide) {
                            isMenuHide = true;
                            ((ActionBarHost) getActivity()).hideHeader();
                        }
                        else if (pxToDp((int) dist) > DISTANCE && isMenuHide) {
                            isMenuHide = false;
                            ((ActionBarHost) getActivity()).showHeader();
                        }

                        // Moves the baseline while the finger keeps going in the current
                        // direction, so a reversal is measured from a recent point rather than
                        // from where the gesture began.
                        if ((isMenuHide && pxToDp((int) dist) <= -DISTANCE) || (!isMenuHide && pxToDp((int) dist) > 0)) {
                            startY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        startY = 0;
                        break;
                }
                // Returning false leaves the event to the list, so scrolling still works.
                return false;
            }
        });
    }

    @Override
    public void loadAdverts() {
        // Requests 300 by 250 adverts for this category's rekid. Each emitted bundle goes to
        // onAdsLoaded, and the list is reloaded and the display reported for the configured slot
        // keys only on completion.
        SaggitariusAdvert.SagittaRXiusAdvert(new AdBundle.Builder()
                .withSiteUrl(AdvertHelper.siteUrl)
                .withContentArray(new ArrayList<>())
                .withHeight(250)
                .withWidth(300)
                .withContext(getContext())
                .withRekId(getRekid())
                .withSlotsConfig(AdvertHelper.galleryAdsByCategory)
                .build())
                .subscribe(o -> onAdsLoaded(o),
                        o -> Log.e(TAG, "loadAdvert: error!", o),
                        () -> {
                            mList.reloadData();
                            AnalyticsHelper.analSendDisplay(getCategoryNameByRekid(getRekid()), AdvertHelper.galleryAdsByCategory.keySet());
                        });
    }

    final void onAdsLoaded(OnAdBundle adBundle) {
        switch (adBundle.getSlot()) {
            // Slots map to the fixed material indices 4, 12 and 20, and only slot "030" gets the
            // news view config with a button. Slot "010" is shown in the content through
            // AdvertHelper instead of in the list, and any other slot is ignored.
            case "003":
                addNewAd(4, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), false);
                break;
            case "005":
                addNewAd(12, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), false);
                break;
            case "030":
                addNewAd(20, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), true);
                break;
            case "010":
                AdvertHelper.showAdvertInContent(getActivity(), adBundle.getSaggitariusAdvert(), adBundle.getSlot());
                break;
        }
    }

    protected void addNewAd(int position, SaggitariusAdvert saggitariusAdvert, String adSlot, boolean withButton) {
        // A null config is passed when no button is wanted.
        mAds.put(position, new AdvertCell(saggitariusAdvert.getAdvertView(adSlot, withButton ? CategoryMapper.newsAdvertViewConfig() : null)));
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division by 160 dpi truncates the ratio: at 480 dpi it is 3, at 420 dpi it is 2,
        // and at 120 dpi it is 0, in which case px is returned unchanged.
        int densityRatio = (displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        if (densityRatio != 0 && densityRatio > 0)
            px /= densityRatio;
        return px;
    }

    @Override
    protected void onNewPageUpdate(int newPage) {
        mLog.d("onNewPageUpdate " + newPage);
        // Requests the given page for this category, and the result comes back through onData or
        // onError.
        ApplicationSport.getMaterialManager().getMaterialList(getCategoryId(), newPage, this, true);
    }

    @Override
    protected void onTopPageUpdate(boolean forceUpdate) {
        mLog.d("onTopPageUpdate " + forceUpdate);
        // The page is read after the reset, so the request uses the page the manager starts from.
        getPaginationManager().reset();
        int currentPage = getPaginationManager().getCurrentPage();
        ApplicationSport.getMaterialManager().getMaterialList(getCategoryId(), currentPage, this, true);

        // Adverts reload only on a forced refresh.
        if (forceUpdate) {
            loadAdverts();
        }
    }

    @Override
    protected boolean isPaginationEnabled() {
        return true;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    public ArrayList<IXdCell> getData() {

        ArrayList<IXdCell> cellList;
        // A detached fragment yields an empty list, since the steps below need its resources.
        if (!isAdded()) {
            cellList = new ArrayList<>();
        } else {
            cellList = new ArrayList<>();

            // A leading spacer keeps the first item clear of the action bar, with its height
            // chosen by the standalone flag as in getVerticalOffsetForRefreshIndicator.
            if (!isStandaloneCategory()) {
                cellList.add(new BlankCell(getResources(), new int[]{R.dimen.DIM_ACTION_BAR_DOUBLE_SIZE}));
            } else {
                cellList.add(new BlankCell());
            }

            if (mMaterials.size() > 0) {
                int position = 0;
                boolean showHours;
                for (Material material : mMaterials) {
                    // An advert stored under a material's index is inserted just before that
                    // material; for example, the advert at key 4 lands between the fourth and
                    // fifth materials. A key at or beyond the material count never appears.
                    AdvertCell advertCell = mAds.get(position);
                    if (advertCell != null) {
                        cellList.add(advertCell);
                    }
                    showHours = false;
                    // Hours are hidden only for glonews materials among indices 0 to 4; from index
                    // 5 on, every material shows hours.
                    if (position > MAX_NUMBER_OF_GLONEWS) {
                        showHours = true;
                    } else {
                        if (!material.isGlonews()) {
                            showHours = true;
                        }
                    }
                    cellList.add(new NewsCell(material, showHours));
                    ++position;
                }
                // Adds a trailing progress cell while the next page loads, or a lone one when
                // there are no materials yet.
                if (isLoadingData()) {
                    cellList.add(new ProgressCell());
                }
            } else {
                cellList.add(new ProgressCell());
            }
        }
        return cellList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object obj = adapterView.getItemAtPosition(position);
        // Only news-type cells carry a Material tag, so taps on adverts, spacers and progress
        // cells are ignored.
        if (obj instanceof NewsCell || obj instanceof GloNewsCell || obj instanceof NewsLayoutCell) {
            Object tag = ((ACell) obj).getTag();
            if (tag instanceof Material) {
                Material material = (Material) tag;
                if (material.getType() == Material.Type.LIVE) {
                    startRelationFromMaterial(material);
                } else {
                    loadArticle((Material) tag);
                }
            }
        }
    }

    protected void loadArticle(Material material) {
        // indexOf returns -1 when the material is no longer in mMaterials, and that value is
        // passed on as the position.
        int position = mMaterials.indexOf(material);

        mLog.d("Starting Article Activity, material id: " + material.getId() + material.getTitle() + getCategoryName() + "position: " + position);

        ActivityArticle.startArticle(getActivity(), getCategoryId(), getCategoryName(), false, material.getId(), position, CategoryMapper.getRekIdForArticle(getCategoryName()));
    }
}
