/*
 * Wraps a scrolling list in a pull-to-refresh layout and drives two kinds of loading that
 * subclasses implement: a top refresh through onTopPageUpdate and next-page loads through
 * onNewPageUpdate. A runnable repeats every REFRESH_TIME while auto-update is on, is started in
 * onResume and removed in onPause, and refreshes only when the list sits at its top. Scroll
 * callbacks store the visible range and, on each scroll state change, request the next page near
 * the end of the list. The loading flag blocks further page requests until a subclass calls
 * setLoadingData(false), which also stops the swipe spinner. The hosting activity must implement
 * SnackbarProvider.
 */
package pl.wp.sport.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.EnumSet;

import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.fragments.AXdFragmentList;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.ActivityWebView;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.util.CategoryFormatter;
import pl.wp.sport.util.paging.PaginationManager;
import pl.wp.sport.views.LoadIndicatorView;
import pl.wp.sport.views.SnackbarProvider;
import pl.wp.sport.views.SwipeRefreshLayoutCustomIndicator;

public abstract class AutoRefreshFragmentList extends AXdFragmentList implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, IManagerEventClient
{
    /**
     * 60 000 ms; both the periodic refresh and the reschedule after a page request use this delay.
     */
    private static final int REFRESH_TIME = 60 * 1000;// Co ile nalezy odswiezac. Czas w ms

    private SnackbarProvider mSnackbarProvider;

    /**
     * Copied from the list's scroll callbacks so checkLoadMore can read the latest range when the
     * scroll state changes.
     */
    int mCurrentScrollState;
    private int mCurrentFirstVisibleItem;
    int mCurrentVisibleItemCount;
    int mCurrentTotalItemCount;
    private boolean mAutoUpdate = true;

    private PaginationManager mPaginationManager = new PaginationManager();
    /**
     * Volatile so a write from any thread is seen by the next read; it is written only through
     * setLoadingData.
     */
    private volatile boolean mIsLoadingData = false;
    /**
     * Created in onCreateView; setLoadingData and setProgressViewOffset dereference it, so they
     * must not run before the view exists.
     */
    public SwipeRefreshLayoutCustomIndicator mSwipeRefreshLayout;

    /**
     *
     * @return true, jeśli lista ma być odświeżana przez przeciągnięcie od góry.
     */
    protected abstract boolean isPullToRefreshEnabled();

    /**
     * Metoda wywoływana regularnie co {@value #REFRESH_TIME} ms
     */
    protected abstract void onTopPageUpdate(boolean bForceUpdate);

    /**
     * Metoda wywoływana w trakcie scrollowania listy do momentu dotarcia do końca.
     *
     * @param nIndex Kolejny indeks strony (zaczyna indeksować od 1), który jest aktualnie ściągany
     */
    protected abstract void onNewPageUpdate(int nIndex);

    /**
     * Metoda zwracająca numer kolejnej strony
     */
    protected int getNextPageIndex(int nLastId, int pageSize)
    {
        // Pages are 1-based: with pageSize 20, nLastId 45 gives floor(2.25) + 1 = 3, and nLastId
        // 40 gives 2 + 1 = 3 as well.
        return 1 + (int) Math.floor((double) nLastId / pageSize);
    }

    /**
     * Dodatkowa metoda umożliwiająca doładowanie reklam do listy.
     *
     */
    public void loadAdverts() { }

    /**
     *
     * @return true, jesli należy dodatkowo chować action bar podczas przesuwania się listy w jej górną część.
     */
    protected boolean isAutoActionBarHideEnabled()
    {
        return false;
    }

    /**
     * Okresowo wywoływane wykonywanie onTopPageUpdate
     */
    private Runnable mRefreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // When auto-update is off the runnable neither refreshes nor reschedules, which ends
            // the chain.
            if(isAutoUpdate())
            {
                // isAdded keeps the refresh from running while the fragment is not attached to an
                // activity.
                if(isListOnTop() && isAdded())
                {
                    onTopPageUpdateWrapper(false);
                }
                // Rescheduling happens whether or not a refresh ran, so a list scrolled away from
                // the top is checked again after another REFRESH_TIME.
                postDelayed(mRefreshRunnable, REFRESH_TIME);
            }
        }
    };

    /**
     * Czy uruchomić wersję z paginacją
     */
    protected abstract boolean isPaginationEnabled();

    protected SnackbarProvider getSnackBarProvider()
    {
        return mSnackbarProvider;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The list view built by the parent becomes the only child of the swipe layout, and the
        // swipe layout is what the fragment returns as its root.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LoadIndicatorView loadIndicatorView = new LoadIndicatorView(getActivity());
        mSwipeRefreshLayout = new SwipeRefreshLayoutCustomIndicator(getActivity());
        mSwipeRefreshLayout.addView(view);
        mSwipeRefreshLayout.setColorSchemeColors(0xFFF53127, 0xFFF53127, 0xFFF53127, 0xFFF53127);
        mSwipeRefreshLayout.setProgressView(loadIndicatorView);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Queried once per view creation; a later change in isPullToRefreshEnabled takes effect
        // only when the view is created again.
        mSwipeRefreshLayout.setEnabled(isPullToRefreshEnabled());
        setProgressViewOffset();
        return mSwipeRefreshLayout;
    }

    @Override
    public void onAttach(Context context)
    {
        // Attaching to a host that is not a SnackbarProvider throws; the provider is stored before
        // super.onAttach runs.
        if (!(context instanceof SnackbarProvider)) {
            throw new ClassCastException("Activity must implement SnackbarProvider");
        }
        this.mSnackbarProvider = (SnackbarProvider) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // After detach getSnackBarProvider returns null, so callers must check it.
        this.mSnackbarProvider = null;
        super.onDetach();
    }

    /** Ustawiamy offset dla wskaźnika odświeżania */
    public void setProgressViewOffset(){
        // A zero or negative offset leaves the layout's default indicator position untouched.
        if(getVerticalOffsetForRefreshIndicator()>0)
            mSwipeRefreshLayout.setProgressViewOffset(true, 0, getVerticalOffsetForRefreshIndicator());
    }

    /** Metoda zwracająca offset pozwalający na przesunięcie wskaźnika odświeżania listy*/
    public int getVerticalOffsetForRefreshIndicator() { return 0; }

    public boolean isLoadingData()
    {
        return mIsLoadingData;
    }

    public void setLoadingData(boolean bLoading)
    {
        mIsLoadingData = bLoading;

        // Only clearing the flag touches the layout: the spinner is stopped here, while starting a
        // load does not show it.
        if (!mIsLoadingData) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public PaginationManager getPaginationManager()
    {
        return mPaginationManager;
    }

    @Override
    public void onRefresh()
    {
        mLog.d("refresh", "refresh");
        // A user pull always forces the update, bypassing the top-of-list check in
        // onTopPageUpdateWrapper.
        onTopPageUpdateWrapper(true);
    }

    private void onNewPageUpdateWrapper(int nPageIndex)
    {
        mLog.i("AutoRefreshingFragmentList::onNewPageUpdate() " + nPageIndex);
        onNewPageUpdate(nPageIndex);
    }

    private void onTopPageUpdateWrapper(boolean bForceUpdate)
    {
        mLog.i("AutoRefreshingFragmentList::onTopPageUpdate()");
        // A non-forced call from onResume, the timer or a connection change reaches the subclass
        // only when alwaysUpdateOnResume is true or the list is at the top.
        if(bForceUpdate || alwaysUpdateOnResume() || isListOnTop())
            onTopPageUpdate(bForceUpdate);
    }

    protected void onBottomScroll()
    {
        if (isPaginationEnabled()) {
            // Czy nie jest, aby jest aktualnie wykonywane zapytanie sieciowe?
            if (!mIsLoadingData) {
                // Czy jest jeszcze cos do ladowania?
                if (mPaginationManager.hasMorePages()) {
                    // The pending refresh is removed and, if auto-update is on, posted again
                    // below, so the next top refresh comes a full REFRESH_TIME after this page
                    // request.
                    mHandler.removeCallbacks(mRefreshRunnable);

                    // The flag is set before the subclass is asked for the page, so scroll events
                    // during the request cannot start a second load.
                    setLoadingData(true);
                    mList.reloadData();

                    onNewPageUpdateWrapper(mPaginationManager.getNextPage());

                    if (isAutoUpdate()) {
                        postDelayed(mRefreshRunnable, REFRESH_TIME);
                    }
                }
            }
        }
    }

    /**
     * Inicjalizacja komponentu listy
     */
    @Override
    protected void init(XdList list)
    {
        list.setOnItemClickListener(this);
        list.setDividerHeight(0);
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setCacheColorHint(Color.TRANSPARENT);

        // The listener keeps its own lastFirstVisibleItem to tell the scroll direction for hiding
        // the action bar.
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The load-more check runs only here, on scroll state changes such as the end of a
                // fling, not on every onScroll frame.
                mCurrentScrollState = scrollState;

                checkLoadMore();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                mCurrentFirstVisibleItem = firstVisibleItem;
                mCurrentVisibleItemCount = visibleItemCount;
                mCurrentTotalItemCount = totalItemCount;
                // Scrolling down (first visible position grows) hides the action bar and scrolling
                // up shows it; an unchanged position leaves it as it is.
                if(isAutoActionBarHideEnabled())
                {
                    final int currentFirstVisibleItem = list.getFirstVisiblePosition();


                    if (currentFirstVisibleItem > lastFirstVisibleItem) {
                        hideActionBar();
                    } else if (currentFirstVisibleItem < lastFirstVisibleItem) {
                        showActionBar();
                    }

                    lastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            private void checkLoadMore()
            {
                // Brak połączenia przy końcu listy - informujemy użytkownika
                if (mCurrentFirstVisibleItem + mCurrentVisibleItemCount == mList.getCount()
                        && getActivity() instanceof SnackbarProvider && !ApplicationSport.isNetworkConnected()
                        && mList.getAdapter().getCount() - mList.getLastVisiblePosition() <= 3) {
                    String errorMessage = getString(R.string.STR_ERROR_NO_CONNECTION);
                    String buttonText = getString(R.string.STR_REFRESH);

                    ((SnackbarProvider)getActivity()).showSnackbarIndefinitelyWithAction(errorMessage, buttonText);
                }

                // Sprawdzamy czy jesteśmy na dole listy
                if (mCurrentFirstVisibleItem + mCurrentVisibleItemCount >= mCurrentTotalItemCount - 10 && !isLoadingData()) {
                    onBottomScroll();
                }
            }
        });
    }

    protected void hideActionBar()
    {
        FragmentActivity parent = getActivity();
        if(parent != null)
        {
            // ActivityBase hosts use their own hideActionBar; other AppCompat hosts hide the
            // support action bar if they have one, and any other activity is left alone.
            if(parent instanceof ActivityBase)
                ((ActivityBase) parent).hideActionBar();
            else if(parent instanceof AppCompatActivity)
            {
                final ActionBar actionBar = ((AppCompatActivity) parent).getSupportActionBar();
                if (actionBar != null)
                    actionBar.hide();
            }
        }
    }

    protected void showActionBar()
    {
        FragmentActivity parent = getActivity();
        if(parent != null)
        {
            // Mirrors hideActionBar: ActivityBase hosts use their own method, AppCompat hosts show
            // the support action bar if present.
            if(parent instanceof ActivityBase)
                ((ActivityBase) parent).showActionBar();
            else if(parent instanceof AppCompatActivity)
            {
                final ActionBar actionBar = ((AppCompatActivity) parent).getSupportActionBar();
                if (actionBar != null)
                    actionBar.show();
            }
        }
    }

    /**
     * Metoda w sytuacji, gdy przewinięta strona do początku
     * @return true jeśli na samej górze
     */
    protected boolean isListOnTop()
    {
        // An empty list counts as being at the top, so refreshes still run before any data
        // arrives.
        if (mList.getChildCount() == 0) {
            return true;
        }

        // Direction -1 asks whether the list can still scroll up; if it cannot, the list is at its
        // top.
        return !ViewCompat.canScrollVertically(mList, -1);
    }

    /**
     * @return true, jeśli odświeżanie ma nastąpić niezależnie od położenia listy
     */
    protected boolean alwaysUpdateOnResume()
    {
        return false;
    }

    public boolean isAutoUpdate()
    {
        return mAutoUpdate;
    }

    public void setAutoUpdate(boolean autoupdate)
    {
        // Turning auto-update on clears any pending run and posts the runnable at once; turning it
        // off only removes the pending run. Setting the same value leaves the schedule alone.
        if(!mAutoUpdate && autoupdate)
        {
            mHandler.removeCallbacks(mRefreshRunnable);
            post(mRefreshRunnable);
        }
        else if (mAutoUpdate && !autoupdate)
        {
            mHandler.removeCallbacks(mRefreshRunnable);
        }

        mAutoUpdate = autoupdate;
    }

    /**
     * Metoda startująca relację na podstawie materiału
     */
    protected void startRelationFromMaterial(Material material)
    {
        // A material counts as live only when its first tag is a live tag; null or empty tags mean
        // not live.
        boolean isLive = material.getTags() != null && !material.getTags().isEmpty() && CategoryFormatter.isLiveTag(material.getTags().get(0));
        long relationId = material.getId();

        // A live-tagged material with id 0 still opens in the web view, because the live screen is
        // started only for a positive relation id.
        if(isLive && relationId > 0)
        {
            ActivityLive.start(getActivity(), relationId);
        }
        else
        {
            ActivityWebView.start(getContext(), material.getUrl(), 0xFF43A52A);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume runs a non-forced top update at once and then starts the periodic chain
        // after REFRESH_TIME.
        onTopPageUpdateWrapper(false);
        postDelayed(mRefreshRunnable, REFRESH_TIME);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Without this removal the runnable would keep rescheduling itself while the fragment is
        // paused.
        removeHandlerCallbacks(mRefreshRunnable);
    }

    /**
     * Methods implementing IManagerEventClient
     */

    @Override
    public EnumSet getHandledEvents()
    {
        // Only connection status changes reach onIncomingEvent.
        return EnumSet.of(ADataManager.EnumEvent.CONNECTION_STATUS_CHANGED);
    }

    @Override
    public void onIncomingEvent(Enum event, Object data)
    {
        // The cast assumes every incoming event is an ADataManager.EnumEvent; any other enum would
        // throw ClassCastException.
        ADataManager.EnumEvent incomingEvent = (ADataManager.EnumEvent) event;

        switch(incomingEvent)
        {
            case CONNECTION_STATUS_CHANGED:
            {
                // Away from the top, the next page is requested directly when no page load is in
                // progress. A page that failed is asked again here, so hasMorePages is not checked.
                if(isListOnTop()){
                    // This non-forced update reaches the subclass, since the list was just found
                    // to be at the top.
                    onTopPageUpdateWrapper(false);
                }
                else if (!mIsLoadingData){
                    // The loading flag is raised only when pagination is on, so without pagination
                    // later connection events can request a page again.
                    if (isPaginationEnabled()) {
                        setLoadingData(true);
                    }
                    onNewPageUpdateWrapper(mPaginationManager.getNextPage());
                }
                break;
            }
            default:
                break;
        }
    }
}
