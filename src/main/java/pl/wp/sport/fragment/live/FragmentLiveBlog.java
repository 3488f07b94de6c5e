/*
 * Shows one live blog as a scrolling list of cells and keeps it current from two sources: the live
 * manager's data handler and a web socket. Loading starts in setupLogic, which forces a refresh
 * and reloads the list. The handler stores each non-null LiveBlog in mLiveBlog and tells the base
 * class whether data is still missing. getLiveCells then turns mLiveBlog into title, advert and
 * feed cells, using the stored last feed id to flag newer entries. Socket messages are passed to
 * the live manager as add, modify or remove calls keyed by mLiveBlogId.
 */
package pl.wp.sport.fragment.live;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import pl.wp.android.websocket.WebSocketListener;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.liveblog.cells.LiveBlogFeedCell;
import pl.wp.sport.liveblog.cells.LiveBlogMaterialCell;
import pl.wp.sport.liveblog.cells.LiveBlogSocialCell;
import pl.wp.sport.liveblog.cells.LiveBlogTitleCell;
import pl.wp.sport.liveblog.cells.LiveBlogWebViewCell;
import pl.wp.sport.util.TextUtils2;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;
import pl.wp.sport.data.model.liveblog.LiveBlogWebSocket;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.views.SwipeRefreshLayoutCustomIndicator;
import pl.wp.sport.views.live.NewMaterialsButton;

public class FragmentLiveBlog extends FragmentLiveBase implements WebSocketListener<LiveBlogWebSocket> {

    private static final String STAT_NAME = "liveblog";
    private static final int REK_ID = 234985;
    private static final int LAYOUT_ID = R.layout.fragment_live_blog;

    private int mCategorySubColor;
    private long mLiveBlogId;
    private LiveBlog mLiveBlog;

    private XdList mListView;
    private NewMaterialsButton mNewMaterialsButton;
    private SwipeRefreshLayoutCustomIndicator mSwipeRefreshLayout;

    /**
     * Receives blog results from both the local database and the web service. mWasError records a
     * failed web fetch so that a later empty local result does not start another forced fetch. It
     * is cleared once real data arrives.
     */
    private final IDataHandler<LiveBlog> mDataHandler = new IDataHandler<LiveBlog>() {

        boolean mWasError = false;

        @Override
        public void onData(LiveBlog liveBlog, Source source) {
            // An empty local result means nothing is cached yet, so a forced fetch is requested
            // unless the last web fetch failed.
            if (liveBlog == null && source == Source.LOCAL_DB && !mWasError) {
                onShouldRefreshList();
            }

            mLog.d("[liveblog] onLiveBlog");

            if (liveBlog != null) {
                mLiveBlog = liveBlog;
                mWasError = false;
            }

            // This also runs for null data, and the previous mLiveBlog is kept, so the page
            // reports missing data only when no blog has ever loaded.
            onLoadingPageEnd(mLiveBlog == null);
        }

        @Override
        public void onError(Exception e, Source source) {
            if (source == Source.WEB_SERVICE) {
                mWasError = true;
                onLoadingPageEnd(true);
            }
        }
    };

    /**
     * Id and colour are set directly on fields, and setRetainInstance keeps this instance, with
     * those fields, across activity recreation.
     */
    public static FragmentLiveBlog newInstance(long liveBlogId, int categorySubColor) {
        FragmentLiveBlog fragment = new FragmentLiveBlog();
        fragment.mLiveBlogId = liveBlogId;
        fragment.mCategorySubColor = categorySubColor;
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    protected void setupLogic(View v) {

        mListView = v.findViewById(R.id.fragment_live_blog_xd_list);
        mNewMaterialsButton = v.findViewById(R.id.fragment_live_blog_new_materials_button);
        mSwipeRefreshLayout = v.findViewById(R.id.fragment_live_blog_swipe_refresh_layout);

        mListView.init(LayoutInflater.from(getContext()), this);
        mListView.setDividerHeight(1);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setCacheColorHint(Color.TRANSPARENT);

        super.setupLogic(v);
        setProgressViewOffset();
        forceRefresh();
        mListView.reloadData();
    }

    @Override
    protected XdList getXdList() {
        return mListView;
    }

    @Override
    protected SwipeRefreshLayoutCustomIndicator getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    @Override
    protected NewMaterialsButton getNewMaterialsButton() {
        return mNewMaterialsButton;
    }

    @Override
    protected WebSocketListener getWebSocketListener() {
        return this;
    }

    @Override
    protected int getActionBarColor() {
        return mCategorySubColor;
    }

    @Override
    protected boolean isAutoActionBarHideEnabled() {
        return true;
    }

    @Override
    public int getVerticalOffsetForRefreshIndicator() {
        return super.getVerticalOffsetForRefreshIndicator() - 1;
    }

    @Override
    protected List<IXdCell> getLiveCells() {

        List<IXdCell> cells = new ArrayList<>();
        int index = 0;

        // The title cell is added only for a non-empty name and always comes before any advert or
        // feed cell.
        if (TextUtils2.isNotEmpty(mLiveBlog.getInfo().getName())) {
            cells.add(new LiveBlogTitleCell(mLiveBlog.getInfo().getName(), mCategorySubColor));
        }

        long feedLastId = 1; // !!! do not use 0 !!!
        for (LiveBlogFeed feed : mLiveBlog.getFeedList()) {

            // Adverts are placed by feed position: if there is an advert for index n, it goes
            // right before the n-th feed cell.
            final AdvertCell advertCell = getAdvertByStreamPosition(index);
            if (advertCell != null) {
                cells.add(advertCell);
            }

            feedLastId = Math.max(feedLastId, feed.getId());

            // A feed counts as new only when a previous build stored a nonzero last id and this
            // feed's id is larger. For example, a last id of 40 marks feed 42 new but not feed 38,
            // and a stored 0 flags nothing.
            final boolean isNew = getLastFeedId() < feed.getId() && getLastFeedId() != 0;

            // The first matching kind wins: material first, then social, then web view, and plain
            // text otherwise.
            if (feed.hasMaterial()) {
                cells.add(new LiveBlogMaterialCell(getActivity(), feed, isNew, getResources()));

            } else if (feed.hasSocial()) {
                cells.add(new LiveBlogSocialCell(feed, isNew, getResources()));

            } else if (feed.mustBeInWebView()) {
                cells.add(new LiveBlogWebViewCell(feed, isNew, getResources()));

            } else {
                cells.add(new LiveBlogFeedCell(feed, isNew, getResources()));
            }

            ++index;
        }

        // Stores the highest feed id seen so the next build can flag newer entries. With an empty
        // feed list the stored value becomes 1.
        if (feedLastId > 0) {
            setLastFeedId(feedLastId);
        }

        return cells;
    }

    @Override
    protected boolean hasLiveData() {
        return mLiveBlog != null &&
                mLiveBlog.getFeedList() != null &&
                mLiveBlog.getFeedList().size() > 0;
    }

    @Override
    protected boolean isLiveNotStarted() {
        return false;
    }

    @Override
    protected int getRekId() {
        return REK_ID;
    }

    @Override
    protected String getStatName() {
        return STAT_NAME;
    }

    @Override
    protected void onShouldRefreshList() {
        // Differs from updateData only in the third argument, which is true here; both report back
        // through mDataHandler.
        ApplicationSport.getLiveManager().getLiveBlog(mLiveBlogId, mDataHandler, true);
    }

    @Override
    protected void updateData() {
        ApplicationSport.getLiveManager().getLiveBlog(mLiveBlogId, mDataHandler, false);
    }

    @Override
    public String getServerUrl() {
        // The socket address is the blog endpoint with the numeric id appended directly, so id 55
        // gives the endpoint string followed by 55.
        return EndpointConfig.getWebSocketLiveBlog() + mLiveBlogId;
    }

    @Override
    public Gson getGson() {
        return new Gson();
    }

    @Override
    public Class<?> getMessageType() {
        return LiveBlogWebSocket.class;
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onMessage(LiveBlogWebSocket message) {

        // Switching on a null enum would throw, so messages without an action or payload are
        // dropped.
        if (message.getAction() == null || message.getLiveBlog() == null) {
            return;
        }

        // Action values other than these three do nothing here.
        switch (message.getAction()) {

            case ADD:
                ApplicationSport.getLiveManager().addLiveBlogFeed(mLiveBlogId, message.getLiveBlog());
                break;
            case MODIFY:
                ApplicationSport.getLiveManager().modifyLiveBlogFeed(mLiveBlogId, message.getLiveBlog());
                break;
            case DELETE:
                ApplicationSport.getLiveManager().removeLiveBlogFeed(mLiveBlogId, message.getLiveBlog());
                break;
        }
    }

    @Override
    public void onError(Exception e) {

    }

    public LiveBlog getLiveBlog() {
        return mLiveBlog;
    }
}
