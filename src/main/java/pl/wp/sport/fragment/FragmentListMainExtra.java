/*
 * Builds a paginated, pull-to-refresh list of news for one category and mixes adverts and, for two
 * category ids, a match-results block or a video strip into it. onTopPageUpdate and
 * onNewPageUpdate request materials and category data. The handler objects store what arrives in
 * fields and call mList.reloadData(), and getData then rebuilds every cell from those fields.
 * Adverts arrive one slot at a time through loadAdverts and onAdsLoaded and wait in mAds until the
 * next rebuild. Results take two steps: mQueuesDataHandler finds the active queue and asks for its
 * events, which mEventsDataHandler turns into mEventDays.
 */
package pl.wp.sport.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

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
import pl.wp.sport.activity.ActivityArticle;
import pl.wp.sport.activity.ActivityMain;
import pl.wp.sport.activity.ActivityNewsCategory;
import pl.wp.sport.activity.ActivityRioDisciplineChooser;
import pl.wp.sport.activity.ActivityScheduleAndTable;
import pl.wp.sport.activity.ActivityTvToday;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.ButtonsCell;
import pl.wp.sport.cells.EkstraklasaResultsHeaderCell;
import pl.wp.sport.cells.GloNewsCell;
import pl.wp.sport.cells.MatchResultCell;
import pl.wp.sport.cells.MatchResultSpacerCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.cells.NewsSpacerCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.RioVideoCell;
import pl.wp.sport.cells.ScheduleButtonCell;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Discipline;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.queue.Queue;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.model.util.EventCategory;
import pl.wp.sport.data.model.util.EventDay;
import pl.wp.sport.util.AdvertHelper;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.util.ListUtils;
import pl.wp.sport.util.TutorialHelper;

public class FragmentListMainExtra extends AutoRefreshFragmentList implements View.OnClickListener {

    private static final int MAX_NUMBER_OF_GLONEWS = 4;
    /**
     * Keyed by the index in mMaterialList of the news the advert goes in front of. A reload
     * overwrites an entry and nothing removes one, so an advert at index 20 only shows once the
     * list holds more than 20 materials.
     */
    private HashMap<Integer, AdvertCell> mAds = new HashMap<>();
    /**
     * Replaced wholesale by mDataHandlerMaterial; element 0 becomes the large GloNewsCell and the
     * rest become NewsCells.
     */
    private List<Material> mMaterialList = new ArrayList<>();
    private List<Material> mRioVideoList = new ArrayList<>();
    private List<EventDay> mEventDays = new ArrayList<>();
    /**
     * Null until mQueuesDataHandler gets an active queue; while null, the results block is
     * skipped.
     */
    private Queue mQueue;
    /**
     * Cleared by the first onTopPageUpdate, so only that first load reads the local cache before
     * the network.
     */
    private boolean mFirstRun = true;

    /**
     * Sends a screen hit only when the fragment becomes visible. Both branches clear the shared
     * flag, so a full hit goes out only once per time other code sets it.
     */
    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Analytics - gemius
            if (CategoryMapper.sendFullScreenHit) {
                // Full request
                AnalyticsHelper.analSendScreenName(7, "rio_2016", true);
                mLog.d("sendGemiusRequestFull(): rio_2016");
                CategoryMapper.sendFullScreenHit = false;

            } else {
                // Partial request
                AnalyticsHelper.analSendScreenName(7, "rio_2016");
                mLog.d("sendGemiusRequestPartial(): rio_2016");
                CategoryMapper.sendFullScreenHit = false;
            }
        }
    }

    public long getCategoryId() {
        // Reads the arguments written by newInstance; getLong returns 0 when the key is missing.
        return getArguments().getLong("CategoryId");
    }

    public String getCategoryName() {
        return getArguments().getString("CategoryName");
    }

    /**
     * Retaining the instance keeps the material lists and advert cells across configuration
     * changes. setHasOptionsMenu(true) makes onCreateOptionsMenu run, and that is where adverts
     * are first requested.
     */
    public static FragmentListMainExtra newInstance(long categoryId, String categoryName) {
        FragmentListMainExtra fragment = new FragmentListMainExtra();
        Bundle bundle = new Bundle();
        bundle.putLong("CategoryId", categoryId);
        bundle.putString("CategoryName", categoryName);
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public int getVerticalOffsetForRefreshIndicator() {
        // The cast binds before the multiplication, so a height of 56.5 becomes 56 and then 112.
        return (int) getResources().getDimension(R.dimen.DIM_ACTION_BAR_HEIGHT) * 2;
    }

    /**
     * Requests 300x250 adverts for the slots in articleAdsByCategory, and each loaded slot goes to
     * onAdsLoaded. The list reloads once, on completion, and the display statistic then lists
     * every configured slot key. On error the failure is only logged and no reload happens.
     */
    @Override
    public void loadAdverts() {
        AdBundle.Builder builder = new AdBundle.Builder().withSiteUrl(AdvertHelper.siteUrl).withContentArray(new ArrayList<>())
                .withHeight(250).withWidth(300).withContext(getContext()).withRekId(getRekId()).withSlotsConfig(AdvertHelper.articleAdsByCategory);
        SaggitariusAdvert.SagittaRXiusAdvert(builder.build())
                .subscribe(this::onAdsLoaded, e -> Log.e(TAG, "loadAdvert: error!" , e),
                        () -> {
                            mList.reloadData();
                            // Analytics: gemius
                            AnalyticsHelper.analSendDisplay(getCategoryName().toLowerCase() ,AdvertHelper.articleAdsByCategory.keySet());
                        }
                );
    }

    /**
     * Turns a slot name into a news index in mAds: 4, 12 or 20, and only the slot at 20 gets the
     * video view config. Slot "010" is not put in the list; AdvertHelper shows it separately, only
     * once the main tutorial has been shown and an activity is attached. Any other slot is
     * ignored.
     */
    final void onAdsLoaded(OnAdBundle onAdBundle) {
        switch (onAdBundle.getSlot()) {
            case "003" :
                addNewAd(4, onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot(), false);
                break;
            case "005" :
                addNewAd(12, onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot(), false);
                break;
            case "030" :
                addNewAd(20, onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot(), true);
                break;
            case "010" :
                // The cast expects the host activity to be ActivityMain.
                ActivityMain activity = (ActivityMain) getActivity();
                if (activity != null
                        && ApplicationSport.getTutorialManager().wasTutorialShown(TutorialHelper.TutorialScreen.MAIN_ACTIVITY)) {
                    AdvertHelper.showAdvert(activity, onAdBundle.getSaggitariusAdvert(),
                            onAdBundle.getSlot(), mSwipeRefreshLayout);
                }
                break;
        }
    }

    /**
     * Advert id for this list: category 17960 gets its own value and every other category shares
     * the default.
     */
    private int getRekId() {
        int rekId = 234956;

        switch ((int) getCategoryId()) {
            case 17960:
                rekId = 234504;
                break;
        }
        return rekId;
    }

    /**
     * Advert id passed to the article screen; category 17960 uses the same value as for its list.
     */
    private int getRekIdForArticle() {
        int rekId = 235021;

        switch ((int) getCategoryId()) {
            case 17960:
                rekId = 234504;
                break;
        }
        return rekId;
    }

    /**
     * Video slots get the news view config and others get null. A second advert for the same index
     * replaces the first.
     */
    private void addNewAd(int index, SaggitariusAdvert saggitariusAdvert, String slotName, boolean isVideoAd) {
        IAdvertViewConfig advertViewConfig = (isVideoAd) ? CategoryMapper.newsAdvertViewConfig() : null;
        mAds.put(index, new AdvertCell(saggitariusAdvert.getAdvertView(slotName, advertViewConfig)));
    }

    @Override
    protected void init(XdList list) {
        // Routes row taps to onItemClick; dividers and the selector are cleared because the cells
        // draw their own spacing.
        super.init(list);
        list.setOnItemClickListener(this);
        list.setDividerHeight(0);
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setCacheColorHint(Color.TRANSPARENT);
    }

    @Override
    protected boolean isAutoActionBarHideEnabled() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Called after the menu is built, which newInstance enabled, so adverts load when the
        // fragment first shows its menu.
        loadAdverts();
    }

    @Override
    protected void onNewPageUpdate(int page) {
        // The handler replaces mMaterialList with whatever list the manager delivers for this
        // page.
        ApplicationSport.getMaterialManager().getMaterialList(getCategoryId(),
                page, mDataHandlerMaterial, true);
        loadCategoryDependentData(true);
    }

    @Override
    protected void onTopPageUpdate(boolean refresh) {
        // Resetting first makes getNextPage return the first page again.
        getPaginationManager().reset();
        int nextPage = getPaginationManager().getNextPage();
        if (mFirstRun) {
            // First load shows cached materials before fetching fresh ones
            ApplicationSport.getMaterialManager().getMaterialListLocalFirst(getCategoryId(),
                    nextPage, mDataHandlerMaterial, true);
            mFirstRun = false;
        } else {
            ApplicationSport.getMaterialManager().getMaterialList(getCategoryId(),
                    nextPage, mDataHandlerMaterial, true);
        }
        loadCategoryDependentData(true);
        // Adverts are fetched again only on an explicit refresh, not on the automatic top update.
        if (refresh) {
            loadAdverts();
        }
    }

    /**
     * Category 1732 starts the queue-then-events chain and 17960 loads the video box; any other
     * category loads nothing extra.
     */
    private void loadCategoryDependentData(boolean refresh) {
        switch ((int) getCategoryId()) {
            case 1732:
                ApplicationSport.getResultManager().getQueuesList(EnumLeague.ek, mQueuesDataHandler, refresh);
                break;
            case 17960:
                ApplicationSport.getRio2016Manager().getRioVideoBox(mDataHandlerRioVideoBox, refresh);
                break;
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
        // A new list is built on every reload; no cells are kept between rebuilds except the
        // advert cells in mAds.
        ArrayList<IXdCell> data = new ArrayList<>();

        // getResources throws on a detached fragment, so an empty list is returned until it is
        // attached.
        if (!isAdded()) {
            return data;
        }

        data.add(new BlankCell(getResources(), new int[] {R.dimen.DIM_ACTION_BAR_DOUBLE_SIZE}));

        // Until materials arrive the screen shows only the top spacer and a progress cell.
        if (mMaterialList == null || mMaterialList.isEmpty()) {
            data.add(new ProgressCell());
        } else {
            injectGloNews(data);
            injectExtraButtons(data);
            injectNewsAndAdverts(data);

            // A trailing progress cell marks a page still loading below the current news.
            if (isLoadingData()) {
                data.add(new ProgressCell());
            }
        }

        return data;
    }

    private void injectGloNews(ArrayList<IXdCell> data) {
        // Only called when the list has at least one element, so index 0 exists.
        data.add(new GloNewsCell(mMaterialList.get(0)));
    }

    private void injectExtraButtons(ArrayList<IXdCell> data) {
        // The button row shows only for these three categories.
        if (getCategoryId() == 10863L
                || getCategoryId() == 17960L
                || getCategoryId() == 1732L) {
            data.add(new ButtonsCell(this, getCategoryId()));
        }
    }

    private void injectNewsAndAdverts(ArrayList<IXdCell> data) {
        long categoryId = getCategoryId();
        // Starts at 1 because element 0 is already the GloNewsCell. With 10 materials and adverts
        // at 4 and 12, the rows are news 1 to 3, then the results or video block, the advert at 4,
        // a spacer, news 4 at full size and news 5 to 9 short. The advert at 12 stays hidden
        // because the loop ends at 9.
        for (int newsPosition = 1; newsPosition < mMaterialList.size(); newsPosition++) {
            if (newsPosition == 4) {
                if (categoryId == 1732L) {
                    injectResultsTableByDay(data);
                } else if (categoryId == 17960L) {
                    injectRioVideo(data);
                }
            }
            AdvertCell ad = mAds.get(newsPosition);
            if (ad != null) {
                data.add(ad);
            }

            if (newsPosition == 4) {
                data.add(new NewsSpacerCell());
            }
            // News 1 to 4 use the full layout and every later item the short one.
            boolean isShort = newsPosition > 4;
            data.add(new NewsCell(mMaterialList.get(newsPosition), isShort));
        }
    }

    private void injectRioVideo(ArrayList<IXdCell> data) {
        // The strip is skipped when RioVideoCell.hasMaterials rejects the list.
        if (RioVideoCell.hasMaterials(mRioVideoList)) {
            data.add(new RioVideoCell(getActivity(),
                    mRioVideoList,
                    RioVideoCell.createOpenArticleListener(),
                    FragmentListMainExtra.this));
        }
    }

    private void injectResultsTableByDay(ArrayList<IXdCell> data) {
        // Needs both an active queue and event days; otherwise the whole block, including its
        // schedule button, is left out.
        if (mQueue == null || mEventDays.size() == 0) {
            return;
        }

        data.add(new EkstraklasaResultsHeaderCell(mQueue.getNumber(),
                        getString(R.string.STR_QUEUE)));
        int count = 0;
        // Shows at most two days. Days with a negative getDay are skipped and do not count toward
        // the two.
        for (final EventDay eventDay : mEventDays) {
            if (count >= 2) {
                break;
            }
            if (eventDay.getDay() >= 0) {
                data.add(new MatchResultSpacerCell(eventDay.getDay()));
                injectEventsIntoDay(data, eventDay);
                count++;
            }
        }
        data.add(new ScheduleButtonCell(this, getCategoryId()));
    }

    private void injectEventsIntoDay(ArrayList<IXdCell> data, EventDay eventDay) {
        // Uses only the first category of a day, so each day must have at least one. At most two
        // matches are shown from it.
        EventCategory day = eventDay.getCategories().get(0);
        for (int i = 0; i < 2 && i < day.getEvents().size(); i++) {
            ResultUniversal event = day.getEvents().get(i);
            // A live id of 0 means the match is not live.
            boolean isLive = event.getLiveId() != 0;
            data.add(new MatchResultCell(getFragmentManager(),
                    event,
                    isLive,
                    event.getDisciplineAsEnum()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Object cell = adapterView.getItemAtPosition(i);

        // Only news rows lead anywhere; taps on adverts, results, buttons or spacers are ignored.
        if (!(cell instanceof NewsCell) && !(cell instanceof GloNewsCell)) {
            return;
        }

        Object tag = ((ACell)cell).getTag();

        if (!(tag instanceof Material)) {
            return;
        }

        Material material = (Material) tag;
        if (material.getType() == Material.Type.LIVE) {
            startRelationFromMaterial(material);
        } else {
            // indexOf relies on Material equality and gives -1 when the material is no longer in
            // the current list.
            int position = mMaterialList.indexOf(material);
            ActivityArticle.startArticle(getActivity(), getCategoryId(), getCategoryName(), false, material.getId(),
                    position, getRekIdForArticle());
            getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
        }
    }

    private final IDataHandler<List<Material>> mDataHandlerRioVideoBox = new IDataHandler<List<Material>>() {
        @Override
        public void onData(List<Material> data, Source source) {
            // Data from the network is always taken, but a local-cache result only replaces the
            // list when it differs.
            if (data != null
                    && isAdded()
                    && (source != Source.LOCAL_DB || !ListUtils.areEqual(mRioVideoList, data))) {
                mRioVideoList.clear();
                mRioVideoList.addAll(data);
            }
            // Loading ends and the list reloads even when data is null or was rejected, which
            // clears the progress cell.
            FragmentListMainExtra.this.setLoadingData(false);
            mList.reloadData();
        }

        @Override
        public void onError(Exception error, Source source) {
            mLog.e(error.getMessage());
            if (isAdded()) {
                FragmentListMainExtra.this.setLoadingData(false);
                mList.reloadData();
            }
            // The snackbar needs a visible fragment, so errors while hidden are only logged.
            if (isVisible()) {
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
            }
        }
    };

    private final IDataHandler<List<Material>> mDataHandlerMaterial = new IDataHandler<List<Material>>() {

        @Override
        public void onData(List<Material> data, Source source) {
            // Same acceptance rule as the video box. Pagination advances only when the data is
            // accepted, so an unchanged cached page does not count as a loaded page.
            if (data != null
                    && isAdded()
                    && (source != Source.LOCAL_DB || !ListUtils.areEqual(mMaterialList, data))) {
                getPaginationManager().onPageLoaded();

                mMaterialList.clear();
                mMaterialList.addAll(data);
            }

            FragmentListMainExtra.this.setLoadingData(false);
            mList.reloadData();
        }

        @Override
        public void onError(Exception error, Source source) {
            // Tells the pagination manager the page failed.
            getPaginationManager().onPageLoadFailed();
            mLog.e(error.toString());

            if (isAdded()) {
                FragmentListMainExtra.this.setLoadingData(false);
                mList.reloadData();
            }
            if (isVisible()) {
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
            }
        }
    };

    private final IDataHandler<List<ResultUniversal>> mEventsDataHandler = new IDataHandler<List<ResultUniversal>>() {

        @Override
        public void onData(List<ResultUniversal> data, Source source) {
            if (data != null && isAdded()) {
                // Groups the flat match list into the days read by injectResultsTableByDay.
                mEventDays = EventDay.createEventDays(data);
                mList.reloadData();
                FragmentListMainExtra.this.setLoadingData(false);
            }
        }

        @Override
        public void onError(Exception error, Source source) {
            mLog.e(error.getMessage());

            if (isAdded()) {
                FragmentListMainExtra.this.setLoadingData(false);
                mList.reloadData();
            }
            if (isVisible()) {
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_QUEUES_EVENTS));
            }
        }
    };

    private final IDataHandler<QueuesList> mQueuesDataHandler = new IDataHandler<QueuesList>() {

        @Override
        public void onData(QueuesList data, Source source) {
            // Null data keeps the previous queue, so a stale queue can still start the events
            // request below.
            if (data != null) {
                mQueue = data.getActiveQueue();
            }

            if (mQueue != null) {
                // The loading flag is not cleared here; mEventsDataHandler or an error clears it.
                ApplicationSport.getResultManager().getQueue(EnumLeague.ek, mQueue.getId(), mEventsDataHandler, true);
            }
        }

        @Override
        public void onError(Exception error, Source source) {
            mLog.e(error.getMessage());

            if (isAdded()) {
                FragmentListMainExtra.this.setLoadingData(false);
                mList.reloadData();
            }
            if (isVisible()) {
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_QUEUES_EVENTS));
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles the buttons inside ButtonsCell and ScheduleButtonCell, which get this fragment
        // as their listener.
        switch (v.getId()) {
            case R.id.see_more_btn:
                Intent intentMainPage = ActivityNewsCategory.createIntent(
                        getContext(),
                        pl.wp.sport.data.model.Menu.getTemporaryEventCategory(),
                        234505);
                getContext().startActivity(intentMainPage);
                break;
            case R.id.euro_buttons_tv:
                ActivityTvToday.start(getActivity(), IDataManagerProgramTv.TvEvent.EURO);
                break;
            case R.id.ekstraklasa_buttons_results:
                Intent intentResults =
                        ActivityScheduleAndTable.createIntent(getContext(), EnumLeague.ek, "EKSTRAKLASA",
                                Discipline.FOOTBALL, 1);
                getContext().startActivity(intentResults);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
                }
                break;
            case R.id.ekstraklasa_buttons_schedule_single:
            // Both schedule buttons open the same screen, without the extra argument the results
            // button passes.
            case R.id.ekstraklasa_buttons_schedule:
                Intent i = ActivityScheduleAndTable.createIntent(getContext(), EnumLeague.ek, "EKSTRAKLASA", Discipline.FOOTBALL);
                getContext().startActivity(i);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
                }
                break;
            case R.id.rio_button_schedule: startActivity(new Intent(getContext(), ActivityRioDisciplineChooser.class)); break;
            case R.id.rio_button_medals:
                AnalyticsHelper.analSendScreenName(7, "wyniki_tabela");
                Log.d(this.getClass().getName(), "sendGemiusRequestPartial(): wyniki_tabela");

                Intent intentMedalsTable = ActivityScheduleAndTable.createIntent(getContext(), EnumLeague.rio, "Tabele Medalowe", null);
                getContext().startActivity(intentMedalsTable);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
                }
                break;
            default:
                // Any other button shows its own label as a toast.
                if (v instanceof Button) {
                    Toast.makeText(getActivity(), ((Button) v).getText(), Toast.LENGTH_SHORT).show();
                }
        }
    }

}
