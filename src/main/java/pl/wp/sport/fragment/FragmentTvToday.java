/*
 * Shows the TV schedule for one event as a list of programme cells, with one advert cell placed
 * among them. setEvent asks the TV programme manager for programmes, and mDataHandler stores the
 * result or failure and reloads the list, which rebuilds its cells through getData. Separately,
 * init starts an advert request; results arrive per slot in onAdsLoaded, which either stores an
 * advert cell for the list or shows an in-content advert. getData reads the shared fields
 * mProgramTV, mLoadedData and mCellAdvertHolder to pick between a spinner, a no-connection cell,
 * an empty-list message and the programme list.
 */
package pl.wp.sport.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import pl.gwp.saggitarius.constructor.SaggitariusAdvert;
import pl.gwp.saggitarius.factory.IAdvertViewConfig;
import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.gwp.saggitarius.utils.AdBundle;
import pl.gwp.saggitarius.utils.OnAdBundle;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.cells.EmptyListCell;
import pl.wp.sport.cells.NoConnectionCell;
import pl.wp.sport.cells.ProgressCell;
import pl.wp.sport.cells.TvProgrammeCell;
import pl.wp.sport.components.AutoRefreshFragmentList;
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.ProgramTV;
import pl.wp.sport.util.AdvertHelper;
import pl.wp.sport.util.CategoryMapper;
import pl.wp.sport.util.DisplayUtils;

public class FragmentTvToday extends AutoRefreshFragmentList {

    /**
     * Set only through setEvent; nothing else in this class reads it.
     */
    private IDataManagerProgramTv.TvEvent mEvent;
    private List<ProgramTV> mProgramTV;
    /**
     * Null until slot "005" delivers an advert; getData skips the advert until then.
     */
    private AdvertCell mCellAdvertHolder;
    /**
     * Separates an empty list that has not been answered yet from one the server has answered as
     * empty.
     */
    private boolean mLoadedData;

    public void setEvent(IDataManagerProgramTv.TvEvent event) {
        mEvent = event;

        // When the fragment is not yet added, the event is only stored and no fetch starts here;
        // the true flag is passed through to the manager.
        if (isAdded()) {
            ApplicationSport.getProgramTvManager().getEventPrograms(mEvent, mDataHandler, true);
        }
    }

    @Override
    protected void init(XdList listview) {
        super.init(listview);
        // Adverts are requested once, when the list is first set up, not on each data reload.
        loadAdverts();
    }

    @Override
    protected void onNewPageUpdate(int aPageNumber) {

    }

    @Override
    protected void onTopPageUpdate(boolean isAfterRefresh) {

    }

    @Override
    protected boolean isPaginationEnabled() {
        return false;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isAutoActionBarHideEnabled() {
        return true;
    }

    @Override
    public ArrayList<IXdCell> getData() {
        ArrayList<IXdCell> arrayList = new ArrayList<IXdCell>();
        arrayList.add(new BlankCell());
        arrayList.add(new BlankCell(getResources(), new int[]{R.dimen.DIM_CELL_MARGIN}));

        // A null list, or an empty one before any response, shows a spinner or the no-connection
        // cell. mLoadedData is set in onData and onError, so an empty list shows the empty message
        // once the server has answered or failed.
        if (mProgramTV == null || (mProgramTV.isEmpty() && !mLoadedData)) {
            if (!ApplicationSport.isNetworkConnected()) {
                arrayList.add(new NoConnectionCell());
            } else {
                arrayList.add(new ProgressCell());
            }
        } else if (mProgramTV.isEmpty()) {
            arrayList.add(new BlankCell((int) DisplayUtils.dpToPx(24)));

            EmptyListCell.EmptyListType type = EmptyListCell.EmptyListType.NO_DATA_UNIVERSAL;
            EmptyListCell cellEmpty = new EmptyListCell(getResources(), type);
            arrayList.add(cellEmpty);
        } else {
            // One timestamp shared by every cell, so all programmes are judged against the same
            // moment.
            long now = System.currentTimeMillis();

            for (int i = 0; i < mProgramTV.size(); i++) {
                // Places the advert before the fourth programme; with three or fewer programmes it
                // never shows. For five programmes the order is P0, P1, P2, advert, P3, P4.
                if (i == 3 && mCellAdvertHolder != null) {
                    arrayList.add(mCellAdvertHolder);
                }

                ProgramTV programTV = mProgramTV.get(i);
                TvProgrammeCell cell = new TvProgrammeCell(programTV, now);
                arrayList.add(cell);
            }
        }
        arrayList.add(new BlankCell());

        return arrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Both callbacks set mLoadedData, so after any response getData leaves the spinner branch;
     * they reload only while attached.
     */
    private final IDataHandler<List<ProgramTV>> mDataHandler = new IDataHandler<List<ProgramTV>>() {
        @Override
        public void onData(List<ProgramTV> programTVs, Source aSource) {
            mProgramTV = programTVs;
            mLoadedData = true;

            if (isAdded()) {
                mList.reloadData();
            }
        }

        @Override
        public void onError(Exception anException, Source aSource) {
            // An error leaves mProgramTV as it was, so earlier programmes stay visible; with none
            // loaded yet, the list stays on the spinner or no-connection branch.
            mLoadedData = true;
            if (isAdded()) {
                mList.reloadData();
            }
            // The snackbar is shown only when the fragment is on screen, though the list reload
            // happens whenever it is attached.
            if (isVisible()) {
                getSnackBarProvider().showSnackbar(getString(R.string.STR_ERROR_NO_TV_PROGRAMMES));
            }
        }
    };

    @Override
    public void loadAdverts() {
        SaggitariusAdvert
                .SagittaRXiusAdvert(new AdBundle.Builder()
                .withSiteUrl(AdvertHelper.siteUrl)
                .withContentArray(new ArrayList<String>())
                .withHeight(250)
                .withWidth(300)
                .withContext(getContext())
                .withRekId(234987)
                .withSlotsConfig(AdvertHelper.euroAdsByCategory)
                .build())
                .subscribe(this::onAdsLoaded,
                        e -> Log.e(TAG, "loadAdvert: error!", e),
                        () -> AnalyticsHelper.analSendDisplay("programtv", AdvertHelper.euroAdsByCategory.keySet())
                );
    }

    /**
     * Slot "005" becomes the in-list advert cell and needs a reload to appear; slot "010" is
     * handed to AdvertHelper and does not touch the list; other slots are ignored.
     */
    final void onAdsLoaded(OnAdBundle bundle) {
        switch (bundle.getSlot()){
            case "005":
                addNewAd(bundle.getSaggitariusAdvert(), bundle.getSlot(),false);
                mList.reloadData();
                break;
            case "010":
                AdvertHelper.showAdvertInContent(getActivity(), bundle.getSaggitariusAdvert(), bundle.getSlot());
                break;
            default:
                break;
        }
    }

    /**
     * Called here only with customConfig false, so config stays null; a later advert for the same
     * slot replaces the earlier cell.
     */
    private void addNewAd(final SaggitariusAdvert advert, final String slot, final boolean customConfig) {
        IAdvertViewConfig config = null;
        if (customConfig) {
            config = CategoryMapper.newsAdvertViewConfig();
        }
        mCellAdvertHolder = new AdvertCell(
                advert.getAdvertView(slot, config)
        );
    }
}
