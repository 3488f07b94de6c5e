/*
 * Live-feed list fragment built on the paginated base, with paging and auto-hiding of the action
 * bar switched off. onResume registers the subclass WebSocket listener through a ManagerEvent
 * event, and onPause unregisters it. Each LIVE_NEW_FEED_FROM_WEB_SOCKET event raises an unread
 * counter shown on NewMaterialsButton and vibrates the device. Tapping the button resets the
 * counter, calls updateData and scrolls to the top. getData builds the cells from the shared
 * loading flags: a blank header, then a progress cell, an empty-state cell or the subclass live
 * cells. When the menu is created while the fragment is visible, adverts are requested; they land
 * in mAds keyed by stream position, and completion calls updateData again.
 */
package pl.wp.sport.fragment.live;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import pl.gwp.saggitarius.constructor.SaggitariusAdvert;
import pl.gwp.saggitarius.factory.IAdvertViewConfig;
import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.gwp.saggitarius.utils.AdBundle;
import pl.gwp.saggitarius.utils.OnAdBundle;
import pl.wp.android.websocket.WebSocketListener;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.EmptyListCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.util.AdvertHelper;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.fragment.base.FragmentPaginatedList;
import pl.wp.sport.service.LiveWebSocketService;
import pl.wp.sport.views.live.NewMaterialsButton;

public abstract class FragmentLiveBase extends FragmentPaginatedList
{
    public static final String TAG = "FragmentLiveBase";
    /**
     * Duration in milliseconds, passed to Vibrator.vibrate.
     */
    private static final long VIBRATION_LENGTH = 500;

    //<editor-fold desc="field">
    private Vibrator mVibrator;
    /**
     * Only stored and returned here, through setLastFeedId and getLastFeedId.
     */
    private long mLastFeedId = 0;
    /**
     * Count of feed events since the button was last tapped; shown on NewMaterialsButton.
     */
    private int mNotReadFeedCount = 0;
    /**
     * Starts true, so a fragment that never receives a visibility hint is treated as visible.
     */
    private boolean mFlagIsUserVisible = true;
    /**
     * Advert cells keyed by stream position. A later advert for the same position replaces the
     * earlier one.
     */
    private HashMap<Integer,AdvertCell> mAds = new HashMap<>();
    //</editor-fold>

    //<editor-fold desc="abstract">

    protected abstract List<IXdCell> getLiveCells();
    protected abstract NewMaterialsButton getNewMaterialsButton();
    protected abstract boolean hasLiveData();
    protected abstract boolean isLiveNotStarted();
    protected abstract WebSocketListener getWebSocketListener();
    protected abstract void updateData();
    protected abstract String getStatName();
    protected abstract int getRekId();
    //</editor-fold>

    //<editor-fold desc="gemius">
    protected int getActionBarColor(){
        // ARGB colour given to the BlankCell header in getData.
        return 0xFF43A52A;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu creation is the trigger for screen statistics and adverts. It happens because
        // onCreateView calls setHasOptionsMenu(true), and it is skipped while the hint says
        // hidden.
        if(mFlagIsUserVisible) {
            onViewVisible();
        }
    }

    protected void onViewVisible() {
        AnalyticsHelper.analSendScreenName(7, getStatName());
        Log.d(getClass().getName(), "sendGemiusRequestPartial(): " + getStatName());
        // Each call starts a new advert request, so repeated menu creation reloads the adverts.
        loadAdverts();
    }

    protected void vibrate() {
        // getSystemService may return null, and hasVibrator checks that the hardware exists.
        if(mVibrator != null && mVibrator.hasVibrator())
            mVibrator.vibrate(VIBRATION_LENGTH);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the hint; onCreateOptionsMenu reads it.
        mFlagIsUserVisible = isVisibleToUser;
    }
    //</editor-fold>

    //<editor-fold desc="layout">
    @Override
    public void setProgressViewOffset() {
        super.setProgressViewOffset();
        // The button gets the same top margin as the refresh indicator, which is 0 when the
        // fragment is not added.
        setNewMaterialsTopMargin(getVerticalOffsetForRefreshIndicator());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupLogic(View view) {
        super.setupLogic(view);

        Context context = getContext();
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        final NewMaterialsButton newMaterialsButton = getNewMaterialsButton();
        newMaterialsButton.setOnClickListener(mNewMaterialsClickListener);
        // Hidden until the first feed event arrives.
        newMaterialsButton.setVisibility(View.GONE);
    }

    protected void setNewMaterialsTopMargin(int topMargin){
        NewMaterialsButton newMaterialsButton = getNewMaterialsButton();

        // The button's layout params must be FrameLayout.LayoutParams, or this cast throws a
        // ClassCastException.
        if(newMaterialsButton != null){
            ((FrameLayout.LayoutParams)newMaterialsButton.getLayoutParams()).topMargin = topMargin;
        }
    }
    //</editor-fold>

    //<editor-fold desc="live websocket">
    @Override
    public void onResume() {
        super.onResume();

        LiveWebSocketService.ListenerEvent event = new LiveWebSocketService.ListenerEvent();

        event.listener = getWebSocketListener();

        // Nothing is registered when the subclass has no listener. onPause applies the same check,
        // so registration and unregistration stay paired.
        if (event.listener != null) {
            // The event carries both the listener and the server URL it reports.
            event.url = event.listener.getServerUrl();

            ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.WEB_SOCKET_SERVICE_REGISTER_LISTENER, event);
        }
    }

    @Override
    public void onPause() {
        LiveWebSocketService.ListenerEvent event = new LiveWebSocketService.ListenerEvent();

        event.listener = getWebSocketListener();

        if (event.listener != null) {
            event.url = event.listener.getServerUrl();

            // Unregisters before super.onPause, mirroring onResume, which registers after
            // super.onResume.
            ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.WEB_SOCKET_SERVICE_UNREGISTER_LISTENER, event);
        }

        super.onPause();
    }

    private final View.OnClickListener mNewMaterialsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The counter is reset before updateData, so the next feed event counts from 1 again.
            mNotReadFeedCount = 0;
            updateData();

            NewMaterialsButton newMaterialsButton = getNewMaterialsButton();
            if(newMaterialsButton != null){
                newMaterialsButton.hide();
            }

            XdList xdList = getXdList();
            if(xdList != null){
                // Scrolls to position 0 with no offset and zero duration.
                xdList.smoothScrollToPositionFromTop(0, 0, 0);
            }
        }
    };

    //</editor-fold>

    //<editor-fold desc="IXdList">
    @Override
    protected boolean isAutoActionBarHideEnabled() {
        return false;
    }

    @Override
    protected boolean isViewPaginated() {
        // With paging off, onScroll never requests another page.
        return false;
    }

    @Override
    protected void onShouldLoadNextPage() {
        // Reports an immediate success, so the loading and failure flags are cleared.
        onLoadingPageEnd(false);
    }
    //</editor-fold>

    //<editor-fold desc="event">

    @Override
    public EnumSet getHandledEvents() {
        // The only event this fragment accepts from ManagerEvent.
        return EnumSet.of(ADataManager.EnumEvent.LIVE_NEW_FEED_FROM_WEB_SOCKET);
    }

    @Override
    public void onIncomingEvent(Enum anEnum, Object value) {
        if (anEnum == ADataManager.EnumEvent.LIVE_NEW_FEED_FROM_WEB_SOCKET) {
            onNewFeedArrived();
        }
    }

    protected void onNewFeedArrived() {
        mNotReadFeedCount++;

        NewMaterialsButton newMaterialsButton = getNewMaterialsButton();
        // The counter still grows when the button is missing, but there is then no display and no
        // vibration.
        if(newMaterialsButton != null) {
            newMaterialsButton.setMessageCount(mNotReadFeedCount);
            newMaterialsButton.show();

            vibrate();
        }
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">
    protected void setLastFeedId(long lastFeedId) {
        mLastFeedId = lastFeedId;
    }

    protected long getLastFeedId(){
        return mLastFeedId;
    }

    //</editor-fold>

    //<editor-fold desc="cells">

    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> newCellList = new ArrayList<>();
        // The header cell is always first. Its height equals the refresh-indicator offset, which
        // is 0 when not added.
        newCellList.add(new BlankCell(getVerticalOffsetForRefreshIndicator(), getActionBarColor()));

        // When not added, only the header cell is returned and no snackbars are shown.
        if(isAdded()){

            // The no-connection snackbar offers a refresh action and stays up indefinitely; it can
            // appear alongside any of the branches below.
            if(!ApplicationSport.isNetworkConnected()){
                mLog.d("[getData] no connection");
                showSnackbarIndefinitelyWithAction(getString(R.string.STR_ERROR_NO_CONNECTION), getString(R.string.STR_REFRESH));
            }

            if(isPageLoadingFailed()){
                mLog.d("[getData] loading failed");
                showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
            }

            // An in-flight load takes precedence, so neither an empty state nor live cells are
            // shown while loading.
            if(isLoadingPage()) {
                mLog.d("[getData] loading");
                newCellList.add(new ProgressCell());
            }
            else if(!hasLiveData()){


                // Either branch shows a live-relation variant only when this is a
                // FragmentLiveRelation.
                if(isLiveNotStarted()){
                    mLog.d("[getData] not started");

                    EmptyListCell.EmptyListType emptyListType = EmptyListCell.EmptyListType.LIVE_BLOG_NOT_STARTED;

                    if(this instanceof FragmentLiveRelation)
                        emptyListType = EmptyListCell.EmptyListType.LIVE_RELATION_NOT_STARTED;


                    EmptyListCell emptyListCell = new EmptyListCell(getResources(), emptyListType);
                    newCellList.add(emptyListCell);
                }
                else{
                    mLog.d("[getData] strange error");

                    EmptyListCell.EmptyListType emptyListType = EmptyListCell.EmptyListType.NO_DATA_LIVE_BLOG;

                    if(this instanceof FragmentLiveRelation)
                        emptyListType = EmptyListCell.EmptyListType.NO_DATA_LIVE_RELATION;

                    EmptyListCell emptyListCell = new EmptyListCell(getResources(), emptyListType);
                    newCellList.add(emptyListCell);

                    // Only this empty branch also shows the no-materials snackbar.
                    showSnackbar(getString(R.string.STR_ERROR_NO_MATERIALS));
                }
            }
            else {
                mLog.d("[getData] cell list");
                // Live cells are added only when data exists and nothing is loading.
                newCellList.addAll(getLiveCells());
            }
        }

        return newCellList;
    }
    //</editor-fold>

    protected AdvertCell getAdvertByStreamPosition (final int position) {
        // Returns null when no advert was stored for that position.
        return mAds.get(position);
    }


    private void loadAdverts() {
        // Requests 300×250 adverts with an empty content array, using the subclass rek id and the
        // helper's slot configuration.
        AdBundle bundle = new AdBundle.Builder()
                .withSiteUrl(AdvertHelper.siteUrl)
                .withContentArray(new ArrayList<>())
                .withHeight(250)
                .withWidth(300)
                .withContext(getContext())
                .withRekId(getRekId())
                .withSlotsConfig(AdvertHelper.newsAdsByCategory)
                .build();

        // Each emitted bundle goes to onAdsLoaded, and errors are only logged. On completion,
        // display statistics are sent for all configured slots, and updateData lets the cells pick
        // up mAds.
        SaggitariusAdvert.SagittaRXiusAdvert(bundle)
                .subscribe(this::onAdsLoaded,
                        throwable -> {
                            Log.e(TAG, "loadAdvert: error!", throwable);
                        },
                        () -> {
                            AnalyticsHelper.analSendDisplay(getStatName(), AdvertHelper.newsAdsByCategory.keySet());
                            updateData();
                        });
    }

    final void onAdsLoaded(OnAdBundle onAdBundle) {

        // Known slots map to fixed stream positions; for example, slot "005" is stored under key
        // 6. Slot "010" is shown in the content through AdvertHelper instead of the map, and
        // unknown slots are ignored.
        switch (onAdBundle.getSlot()) {
            case "003": addNewAd(2,  onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot(),false); break;
            case "005": addNewAd(6,  onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot(),false); break;
            case "011": addNewAd(10, onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot(),false); break;
            case "030": addNewAd(14, onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot(),true); break;
            case "010": AdvertHelper.showAdvertInContent(getActivity(), onAdBundle.getSaggitariusAdvert(), onAdBundle.getSlot());
                break;
            default:
                break;
        }
    }

    private void addNewAd(int position, SaggitariusAdvert saggitariusAdvert, String slot,boolean cleanBannerBody) {
        // A view config is used only when cleanBannerBody is set; otherwise null is passed.
        IAdvertViewConfig config = cleanBannerBody ? CategoryMapper.relationAdvertViewConfig() : null;
        mAds.put(position, new AdvertCell(saggitariusAdvert.getAdvertView(slot,config)));
    }
}
