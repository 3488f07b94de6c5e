package pl.wp.sport.util.paging;

import pl.wp.sport.data.db.DataManagerMaterial;
import pl.wp.sport.data.db.IDataManagerMaterial;

/**
 * Page bookkeeping of a paginated material list. Pages start at 1 and hold
 * IDataManagerMaterial.PAGE_SIZE materials each; as a category keeps at most
 * DataManagerMaterial.TRIM_MAX_ELEMENTS materials, there are no pages past MAX_PAGES. A page that
 * failed to load also ends the paging until reset, so a list does not keep asking for pages it
 * cannot get; the failed page is asked again after the reset or by a direct request.
 */
public class PaginationManager {

    public static final int MAX_PAGES = DataManagerMaterial.TRIM_MAX_ELEMENTS / IDataManagerMaterial.PAGE_SIZE;

    private int mCurrentPage = 1;
    private int mLoadedPage = 0;
    private boolean mLastLoadFailed = false;

    public boolean hasMorePages() {
        return !mLastLoadFailed && mLoadedPage < MAX_PAGES;
    }

    /**
     * The page to ask for: the current page while it has not loaded, else the one after it.
     */
    public int getNextPage() {
        if (mLoadedPage >= mCurrentPage) {
            mCurrentPage = mLoadedPage + 1;
        }
        return mCurrentPage;
    }

    /**
     * The page last asked for (1 after a reset). Loading it again gives every page loaded so far.
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * The current page has arrived. Calling it again for the same page changes nothing.
     */
    public void onPageLoaded() {
        mLoadedPage = mCurrentPage;
        mLastLoadFailed = false;
    }

    public void onPageLoadFailed() {
        mLastLoadFailed = true;
    }

    /**
     * Back to the first page, with paging open again.
     */
    public void reset() {
        mCurrentPage = 1;
        mLoadedPage = 0;
        mLastLoadFailed = false;
    }
}
