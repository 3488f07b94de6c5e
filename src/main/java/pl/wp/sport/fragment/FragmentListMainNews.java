/*
 * Builds the news tab: a lead article row, further articles with adverts slotted in at fixed
 * positions, and a TV programme teaser after the fourth item. Articles arrive page by page through
 * mArticlesDataHandler and the TV list through mProgramTvHandler. Adverts come from loadAdverts,
 * which maps each returned slot to a list position in mAds. getData reads these three sources as
 * they stand, so the list can be rebuilt while any of them is still missing. The first top-of-list
 * load asks for local data first; later ones use the normal material request.
 */
package pl.wp.sport.fragment;

import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.gwp.saggitarius.constructor.SaggitariusAdvert;
import pl.gwp.saggitarius.factory.IAdvertViewConfig;
import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.gwp.saggitarius.utils.AdBundle;
import pl.gwp.saggitarius.utils.OnAdBundle;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.ACell;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.GloNewsCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.cells.NewsSpacerCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.TvTodayCell;
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.activity.ActivityMain;
import pl.wp.sport.activity.ActivityTvToday;
import pl.wp.sport.util.AdvertHelper;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.util.ListUtils;
import pl.wp.sport.util.TutorialHelper;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.ProgramTV;

public class FragmentListMainNews extends AutoRefreshFragmentList {

    /**
     * Index at which the TV teaser and a spacer are inserted and from which article rows are
     * highlighted; with 4, articles 1 to 3 are plain and 4 onward highlighted.
     */
    private static final int MAX_NUMBER_OF_GLONEWS = 4;

    /**
     * Keyed by article index in mMaterials: an advert is placed just before the article with that
     * index. Key 0, and any key at or beyond the article count, never appears.
     */
    private HashMap<Integer, AdvertCell> mAds = new HashMap<>();

    private ArrayList<Material> mMaterials = new ArrayList<>();

    /**
     * Cleared by the first top-of-list update, so only that update uses the local-first request.
     */
    private boolean mFirstRun = true;

    /**
     * Null until the first TV response; getData skips the teaser while it is null or empty.
     */
    private List<ProgramTV> mProgramTVList;

    private final IDataHandler<List<ProgramTV>> mProgramTvHandler = new IDataHandler<List<ProgramTV>>() {
        @Override
        public void onData(List<ProgramTV> data, Source source) {
            mProgramTVList = data;
            mList.reloadData();
        }

        @Override
        public void onError(Exception e, Source source) {
            if(isVisible())
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_TV_PROGRAMMES));
        }
    };

    private final IDataHandler<List<Material>> mArticlesDataHandler = new IDataHandler<List<Material>>() {
        @Override
        public void onData(List<Material> data, Source source) {
            // A local database result equal to what is held is ignored, so a cached copy neither
            // advances pagination nor replaces the list. A result from any other source, or a
            // changed local one, replaces mMaterials.
            if(source != Source.LOCAL_DB || !ListUtils.areEqual(mMaterials, data)) {
                getPaginationManager().onPageLoaded();
                // Contents are replaced, not appended, so each response must hold every article to
                // be shown.
                mMaterials.clear();
                mMaterials.addAll(data);
            }
            // Loading is cleared and the rows rebuilt even when the data was ignored, so the
            // trailing progress row goes away.
            setLoadingData(false);
            mList.reloadData();
        }

        @Override
        public void onError(Exception e, Source source) {
            // The pagination manager hears of the failure before any message is shown.
            getPaginationManager().onPageLoadFailed();
            if(isVisible())
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
        }
    };

    public static FragmentListMainNews newInstance() {
        FragmentListMainNews result = new FragmentListMainNews();
        result.setRetainInstance(true);
        // The options menu is needed because onCreateOptionsMenu is where the screen hit is sent
        // and adverts are requested.
        result.setHasOptionsMenu(true);
        return result;
    }

    @Override
    protected void init(XdList list) {
        super.init(list);
    }

    @Override
    public int getVerticalOffsetForRefreshIndicator() {
        return (int)getResources().getDimension(R.dimen.DIM_ACTION_BAR_HEIGHT) * 2;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Same one-shot flag as the results tab: whichever of the two tabs reaches this first
        // sends the full hit and clears the flag.
        if (CategoryMapper.sendFullScreenHit) {
            AnalyticsHelper.analSendScreenName(7, "newsy", true);
            mLog.d("sendGemiusRequestFull(): rio_2016");
            CategoryMapper.sendFullScreenHit = false;
        } else {
            AnalyticsHelper.analSendScreenName(7, "newsy");
            mLog.d("sendGemiusRequestPartial(): rio_2016");
        }
        // Adverts are therefore fetched each time the options menu is created, on top of forced
        // refreshes.
        loadAdverts();

    }
    @Override
    public void loadAdverts() {
        // Requests a 300 by 250 advert for every slot configured in
        // AdvertHelper.streamAdsByCategory.
        AdBundle bundle = new AdBundle.Builder()
                .withSiteUrl(AdvertHelper.siteUrl)
                .withContentArray(new ArrayList<>())
                .withHeight(250)
                .withWidth(300)
                .withContext(getContext())
                .withRekId(234955)
                .withSlotsConfig(AdvertHelper.streamAdsByCategory)
                .build();

        // Each emitted bundle is placed by onAdsLoaded. On completion the list is rebuilt once
        // with all new adverts and a display hit is sent for the requested slot names. After an
        // error the completion callback does not run, so stored adverts wait for the next rebuild.
        SaggitariusAdvert.SagittaRXiusAdvert(bundle)
                .subscribe(result -> {
                            onAdsLoaded(result);
                        },
                        error -> {
                            Log.e(TAG, "loadAdvert: error!", error);
                        }, () -> {
                            mList.reloadData();
                            AnalyticsHelper.analSendDisplay("newsy", AdvertHelper.streamAdsByCategory.keySet());
                        });

    }

    final void onAdsLoaded (OnAdBundle adBundle) {
        // Slot ids map to keys in mAds, e.g. slot "005" becomes key 6, so its advert sits just
        // before the article at index 6. Only slots "030" and "031" get the background config, and
        // unlisted slots are ignored.
        switch (adBundle.getSlot()) {
            case "003":
                addNewAd(1, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), false);
                break;
            case "005":
                addNewAd(6, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), false);
                break;
            case "011":
                addNewAd(14, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), false);
                break;
            case "030":
                addNewAd(22, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), true);
                break;
            case "012":
                addNewAd(30, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), false);
                break;
            case "031":
                addNewAd(38, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), true);
                break;
            case "010":
                // Slot "010" is not a list row: it goes to AdvertHelper.showAdvert only when the
                // activity exists and the main tutorial has been shown, otherwise it is dropped.
                ActivityMain mainActivity = (ActivityMain) getActivity();
                if (mainActivity != null && ApplicationSport.getTutorialManager().wasTutorialShown(TutorialHelper.TutorialScreen.MAIN_ACTIVITY)) {
                    AdvertHelper.showAdvert(mainActivity, adBundle.getSaggitariusAdvert(), adBundle.getSlot(), mSwipeRefreshLayout);
                }
            break;
        }
    }

    private void addNewAd(int position, SaggitariusAdvert saggitariusAdvert, String slot, boolean backgroundEnabled) {
        // Slots passed with backgroundEnabled get the news view config; the others pass null.
        IAdvertViewConfig advertConfig = backgroundEnabled
                ? CategoryMapper.newsAdvertViewConfig()
                : null;
        // A new advert for the same position replaces the previous one.
        mAds.put(position , new AdvertCell(saggitariusAdvert.getAdvertView(slot, advertConfig)));
    }

    @Override
    protected boolean isAutoActionBarHideEnabled() {
        return true;
    }

    @Override
    public ArrayList<IXdCell> getData() {
        // Example: with 6 articles and adverts at keys 1 and 6, rows are spacer, lead, advert,
        // article 1, 2, 3, teaser, spacer, article 4, article 5; the advert at key 6 stays hidden.
        ArrayList<IXdCell> cells = new ArrayList<>();

        if (isAdded()) {
            cells.add(new BlankCell(getResources(), R.dimen.DIM_ACTION_BAR_DOUBLE_SIZE));

            if (mMaterials.size() > 0) {
                cells.add(new GloNewsCell(mMaterials.get(0), R.drawable.selector_glonews));

                for (int i = 1; i < mMaterials.size(); ++i) {
                    AdvertCell adView = mAds.get(i);
                    if (adView != null)
                        cells.add(adView);

                    // The teaser and spacer appear only once there are at least five articles,
                    // because index 4 must be reached.
                    if (i == MAX_NUMBER_OF_GLONEWS) {
                        if (mProgramTVList != null && !mProgramTVList.isEmpty()) {
                            cells.add(new TvTodayCell(mProgramTVList.get(0)));
                        }
                        cells.add(new NewsSpacerCell());
                    }

                    // isHighlighted is true for i of MAX_NUMBER_OF_GLONEWS and above.
                    boolean isHighlighted = (i >= MAX_NUMBER_OF_GLONEWS);

                    cells.add(new NewsCell(mMaterials.get(i), isHighlighted));
                }
                // Extra progress row while the next page is loading.
                if (isLoadingData()) {
                    cells.add(new ProgressCell());
                }
            } else
                cells.add(new ProgressCell());
        }

        return cells;
    }

    @Override
    protected void onNewPageUpdate(int page) {
        // Every new page also refetches the TV programmes.
        ApplicationSport.getMaterialManager().getMaterialList(1035299L, page, mArticlesDataHandler, true);
        ApplicationSport.getProgramTvManager().getAllPrograms(mProgramTvHandler, true);
    }

    @Override
    protected void onTopPageUpdate(boolean isForcedRefresh) {
        // Reset before reading the page, so a top load always asks for the pagination manager's
        // starting page.
        getPaginationManager().reset();
        int currentPage = getPaginationManager().getCurrentPage();
        if(mFirstRun) {
            ApplicationSport.getMaterialManager().getMaterialListLocalFirst(1035299L, currentPage, mArticlesDataHandler, true);
            mFirstRun = false;
        }
        else {
            ApplicationSport.getMaterialManager().getMaterialList(1035299L, currentPage, mArticlesDataHandler, true);
        }
        ApplicationSport.getProgramTvManager().getAllPrograms(mProgramTvHandler, true);

        // Adverts are reloaded only on forced refreshes, not on automatic ones.
        if(isForcedRefresh)
            loadAdverts();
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Object object = adapterView.getItemAtPosition(position);
        // Rows are told apart by their tag: a Material opens a live relation or an article, a
        // ProgramTV opens the TV listing, and any other tag does nothing.
        if (object instanceof ACell) {

            Object tag = ((ACell) object).getTag();
            if (tag instanceof Material) {
                Material material = (Material) tag;
                if(material.getType() == Material.Type.LIVE)
                    startRelationFromMaterial(material);
                else {
                    // Position is the article's index in mMaterials, with the lead article at 0,
                    // found through Material.equals; a material not in the list gives -1.
                    int newPosition = mMaterials.indexOf(material);
                    ActivityArticle.startArticle(getActivity(), 1035299L, "Newsy", true,
                            material.getId(), newPosition, 234981);
                }
            }
            else if (tag instanceof ProgramTV) {
                ActivityTvToday.start(getActivity(), IDataManagerProgramTv.TvEvent.NONE);
            }
        }
    }
}
