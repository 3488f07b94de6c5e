package pl.wp.sport.fragment.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;

import pl.wp.android.tools.components.IListDataProvider;
import pl.wp.android.tools.components.XdList;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.views.LoadIndicatorView;
import pl.wp.sport.views.SwipeRefreshLayoutCustomIndicator;

/**
 * Adds pull-to-refresh and scroll-driven paging to FragmentBase. setupLogic connects the list's
 * scroll events and the refresh layout back to this class. Two flags gate requests. mLoadingPage
 * is raised when onShouldLoadNextPage or onShouldRefreshList is requested. The subclass must clear
 * it by calling onLoadingPageEnd once data arrives; that call also stops the spinner and reloads
 * the list. Scrolling down or up also hides or shows the action bar when the subclass enables it.
 */
public abstract class FragmentPaginatedList extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, IListDataProvider
{
    /**
     * Number of unseen rows below the viewport at which the next page is requested.
     */
    private static final int NEXT_PAGE_BUFFER = 10;

    /**
     * Last reported first visible position, compared on each scroll to detect direction.
     */
    private int mFirstVisibleItem = 0;
    /**
     * While true, scrolling no longer requests pages. It is cleared only by a later
     * onLoadingPageEnd(false).
     */
    private boolean mPageLoadingFailed = false;
    /**
     * Blocks duplicate page requests while one is in flight.
     */
    private boolean mLoadingPage = false;

    @Override
    protected void setupLogic(View view) {
        getXdList().setOnScrollListener(this);
        //swipe refresh layout
        SwipeRefreshLayoutCustomIndicator swipeRefreshLayoutCustomIndicator = getSwipeRefreshLayout();
        swipeRefreshLayoutCustomIndicator.setOnRefreshListener(this);

        // Replaces the default spinner with LoadIndicatorView before refreshing is enabled.
        View customProgressView = new LoadIndicatorView(getActivity());
        swipeRefreshLayoutCustomIndicator.setProgressView(customProgressView);
        swipeRefreshLayoutCustomIndicator.setEnabled(true);
    }

    protected abstract XdList getXdList();
    protected abstract boolean isViewPaginated();
    protected abstract SwipeRefreshLayoutCustomIndicator getSwipeRefreshLayout();

    protected abstract boolean isAutoActionBarHideEnabled();

    /**
     * call this method when list loading ends
     * @param pageLoadingFailed true if loading failed, false otherwise
     */
    protected void onLoadingPageEnd(boolean pageLoadingFailed){
        // Both flags are updated before reloadData, because the list rebuilds by calling back into
        // getData, where subclasses read them.
        mLoadingPage = false;
        mPageLoadingFailed = pageLoadingFailed;

        SwipeRefreshLayoutCustomIndicator swipeRefreshLayoutCustomIndicator = getSwipeRefreshLayout();
        // The null checks let this run after the views are gone, for example when a load finishes
        // late.
        if(swipeRefreshLayoutCustomIndicator != null) {
            swipeRefreshLayoutCustomIndicator.setRefreshing(false);
        }

        XdList xdList = getXdList();
        if(xdList != null) {
            xdList.reloadData();
        }
    }

    protected abstract void onShouldLoadNextPage();
    protected abstract void onShouldRefreshList();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller first index means the user scrolled up, so the bar is shown. A larger one
        // means the user scrolled down, so it is hidden. An equal index changes nothing.
        if(mFirstVisibleItem > firstVisibleItem){
            showActionBar();
        }
        else if(mFirstVisibleItem < firstVisibleItem){
            hideActionBar();
        }

        mFirstVisibleItem = firstVisibleItem;

        // Example: with 50 items, the first visible at 35 and 6 visible, 50 - 41 = 9, which is ≤
        // 10, so a page is requested. The request happens only if no load is running and the last
        // load did not fail.
        if(isViewPaginated() && ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= NEXT_PAGE_BUFFER) && !mLoadingPage && !mPageLoadingFailed){
            onShouldLoadNextPage();
            // The flag is raised after the request, so onLoadingPageEnd must run later to clear
            // it.
            mLoadingPage = true;
        }
    }

    @Override
    public void onRefresh() {
        forceRefresh();
    }

    /**
     * Unlike scroll paging, this ignores both flags, so it also recovers after a failed load.
     */
    public void forceRefresh(){
        onShouldRefreshList();
        mLoadingPage = true;
    }

    public void setProgressViewOffset() {
        SwipeRefreshLayoutCustomIndicator swipeRefreshLayoutCustomIndicator = getSwipeRefreshLayout();

        // Applied only when the offset is positive, which requires the fragment to be added.
        if(getVerticalOffsetForRefreshIndicator() > 0 && swipeRefreshLayoutCustomIndicator != null){
            swipeRefreshLayoutCustomIndicator.setProgressViewOffset(true, 0, getVerticalOffsetForRefreshIndicator());
        }
    }

    public int getVerticalOffsetForRefreshIndicator(){
        // getDimension yields pixels as a float, which the cast truncates. It returns 0 when the
        // fragment is not added, to avoid reading resources while detached.
        return isAdded() ? (int) getResources().getDimension(R.dimen.DIM_ACTION_BAR_HEIGHT) : 0;
    }

    protected void showActionBar(){
        if(isAutoActionBarHideEnabled()) {

            FragmentActivity activity = getActivity();
            if(activity != null){
                // ActivityBase gets its own show/hide. Other AppCompat hosts fall back to the
                // support action bar, if they have one.
                if(activity instanceof ActivityBase){
                    ((ActivityBase)activity).showActionBar();
                }
                else if(activity instanceof AppCompatActivity){
                    ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if(supportActionBar != null){
                        supportActionBar.show();
                    }
                }
            }
        }
    }

    protected void hideActionBar(){
        if(isAutoActionBarHideEnabled()) {

            FragmentActivity activity = getActivity();
            if(activity != null){
                if(activity instanceof ActivityBase){
                    ((ActivityBase)activity).hideActionBar();
                }
                else if(activity instanceof AppCompatActivity){
                    ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if(supportActionBar != null){
                        supportActionBar.hide();
                    }
                }
            }
        }
    }

    /**
     * Subclasses read these while building cells in getData.
     */
    public boolean isPageLoadingFailed() {
        return mPageLoadingFailed;
    }

    public boolean isLoadingPage() {
        return mLoadingPage;
    }
}
