/*
 * Shows one live match relation with a collapsible toolbar, an optional push-notification switch
 * and a list of relation cells, kept current through the live manager and a web socket. setupLogic
 * wires the views, restores the switch state from shared preferences, forces a refresh and reloads
 * the list. mDataHandler stores each non-null Live, updates the toolbar and decides whether the
 * switch is shown. getLiveCells turns mLive's relations into advert and relation cells and records
 * the highest id seen, so the next build can flag newer entries. Socket messages either become
 * feed updates in the live manager or change the scores, status and toolbar directly, and the
 * toolbar's first real height triggers a deferred relayout.
 */
package pl.wp.sport.fragment.live;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import pl.wp.android.websocket.WebSocketListener;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.cells.AdvertCell;
import pl.wp.sport.cells.BlankCell;
import pl.wp.sport.relation.cells.RelationCell;
import pl.wp.sport.relation.cells.RelationMaterialCell;
import pl.wp.sport.relation.cells.RelationSocialCell;
import pl.wp.sport.relation.cells.RelationWebViewCell;
import pl.wp.sport.util.ImageShareHelper;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.live.RelationWebSocket;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.data.websocket.LiveRelationPushGenerator;
import pl.wp.sport.data.websocket.LiveRelationSharedPreferences;
import pl.wp.sport.service.LiveWebSocketService;
import pl.wp.sport.views.SwipeRefreshLayoutCustomIndicator;
import pl.wp.sport.views.live.NewMaterialsButton;
import pl.wp.sport.views.live.PushNotificationEnablerView;
import pl.wp.sport.views.live.toolbar.ToolbarLiveView;

public class FragmentLiveRelation extends FragmentLiveBase implements WebSocketListener<RelationWebSocket> {

    private static final String STAT_NAME = "live";
    private static final int REK_ID = 234985;
    private static final int LAYOUT_ID = R.layout.fragment_live_relation;

    private int mToolbarColor;
    /**
     * Holds the last height the toolbar reported. It stays -1 until the first report, which is how
     * the height listener tells the first measurement apart from later ones.
     */
    private int mToolbarHeight = -1;
    private long mLiveId;
    private Live mLive = null;

    private XdList mListView;
    private ToolbarLiveView mToolbarView;
    private NewMaterialsButton mNewMaterialsButton;
    private PushNotificationEnablerView mPushEnablerView;
    private SwipeRefreshLayoutCustomIndicator mSwipeRefreshLayout;

    private final IDataHandler<Live> mDataHandler = new IDataHandler<Live>() {

        @Override
        public void onData(Live live, Source source) {
            mLog.d("[live relation] onLive");
            if (live != null) {
                mLive = live;

                // The push switch is hidden once the match is finished and shown otherwise; until
                // the first loaded relation arrives, setupLogic keeps it hidden.
                mToolbarView.setupView(mLive);
                final boolean isLiveFinished = mLive.getLiveStatus() == Live.Status.FINISHED;
                mPushEnablerView.setVisibility(isLiveFinished ? View.GONE : View.VISIBLE);
            }

            // Only web results end the loading state. Local results just redraw the list, with a
            // guard because mListView stays null until setupLogic runs.
            if (source == Source.WEB_SERVICE) {
                onLoadingPageEnd(mLive == null);
            } else if (mListView != null) {
                mListView.reloadData();
            }
        }

        @Override
        public void onError(Exception e, Source source) {
            // Local database errors are ignored; only a failed web fetch ends loading with the
            // error state.
            if (source == Source.WEB_SERVICE) {
                onLoadingPageEnd(true);
            }
        }
    };

    private final ToolbarLiveView.HeightChangeListener mToolbarViewHeightListener =
            new ToolbarLiveView.HeightChangeListener() {

                @Override
                public void onHeightChanged(int newHeight) {

                    setNewMaterialsTopMargin(newHeight);

                    // The relayout runs only when the stored height is zero or below, including
                    // the initial -1. For example, heights -1 then 120 trigger it, while 120 then
                    // 90 only move the new-materials button.
                    if (mToolbarHeight <= 0) {
                        refreshAfterToolbarMeasurement();
                    }

                    mToolbarHeight = newHeight;
                }
            };

    private final View.OnClickListener mToolbarBackButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Activity activity = getActivity();
            // Finishes the host activity only while this fragment is still attached.
            if (activity != null && isAdded()) {
                activity.finish();
            }
        }
    };

    private final View.OnClickListener mToolbarShareButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLive != null) {
                ImageShareHelper.share(v.getContext(), mLive);
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener mNotificationEnablerListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Turning the switch on is refused until a relation has loaded. Turning it off still
            // goes through, using the defaults below.
            if (mLive == null && isChecked) {
                buttonView.setChecked(false);
                return;
            }

            // These defaults, timestamp 0 and a generic label, are used only when unchecking
            // before the relation has loaded.
            long liveTimestampMillis = 0;
            String disciplineName = "Mecz";
            if (mLive != null) {
                liveTimestampMillis = mLive.getTimestampMillis();
                // With teams the label is built from team indexes 0 and 1, for example "Home vs
                // Away"; otherwise it is the sub-discipline name.
                disciplineName = mLive.hasTeams() ?
                        mLive.getTeamName(0) + " vs " + mLive.getTeamName(1) :
                        mLive.getInfo().getSubDisciplineName();
            }

            // Both directions build the same event from this fragment's socket URL and match data;
            // only the event type sent through ManagerEvent differs.
            LiveWebSocketService.ListenerEvent event = new LiveWebSocketService.ListenerEvent();
            event.url = getServerUrl();
            event.listener = new LiveRelationPushGenerator(mLiveId,
                    liveTimestampMillis,
                    disciplineName);

            if (isChecked) {
                ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.WEB_SOCKET_SERVICE_REGISTER_LISTENER, event);
            } else {
                ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.WEB_SOCKET_SERVICE_UNREGISTER_LISTENER, event);
            }
        }
    };

    public static FragmentLiveRelation newInstance(final long liveId) {
        // Falls back to a fixed default toolbar colour when the caller gives none.
        return newInstance(liveId, 0xFF43A52A);
    }

    public static FragmentLiveRelation newInstance(final long liveId, final int toolbarColor) {
        FragmentLiveRelation fragment = new FragmentLiveRelation();
        // setRetainInstance keeps this instance, with the fields set below, across activity
        // recreation.
        fragment.setRetainInstance(true);
        fragment.mLiveId = liveId;
        fragment.mToolbarColor = toolbarColor;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Marks the view as visible as soon as the base class has created it.
        onViewVisible();
        return view;
    }

    @Override
    protected void setupLogic(final View v) {

        mListView = v.findViewById(R.id.fragment_live_relation_xd_list);
        mToolbarView = v.findViewById(R.id.fragment_live_relation_toolbar);
        mNewMaterialsButton = v.findViewById(R.id.fragment_live_relation_new_materials_button);
        mPushEnablerView = v.findViewById(R.id.fragment_live_relation_notification_enabler);
        mSwipeRefreshLayout = v.findViewById(R.id.fragment_live_relation_swipe_refresh_layout);

        initToolbar();

        mListView.init(LayoutInflater.from(getContext()), this);
        mListView.setDividerHeight(1);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setCacheColorHint(Color.TRANSPARENT);

        // The switch state is restored before its listener is attached, so restoring it sends no
        // register event. It stays hidden until data shows the match is not finished.
        final boolean liveRegistered = LiveRelationSharedPreferences.isLiveRegistered(getActivity(), mLiveId);
        mPushEnablerView.setChecked(liveRegistered);
        mPushEnablerView.setVisibility(View.GONE);
        mPushEnablerView.setOnCheckedChangedListener(mNotificationEnablerListener);

        super.setupLogic(v);
        forceRefresh();
        mListView.reloadData();
    }

    protected void initToolbar() {

        mToolbarView.setBackgroundColor(mToolbarColor);
        mToolbarView.setViewHeightListener(mToolbarViewHeightListener);
        mToolbarView.setOnBackButtonClickListener(mToolbarBackButtonListener);
        mToolbarView.setOnShareButtonClickedListener(mToolbarShareButtonListener);
    }

    private void refreshAfterToolbarMeasurement() {
        // Posted to the toolbar's UI-thread queue, so the indicator offset and list reload run
        // after the current work there, once the new toolbar height is in place.
        mToolbarView.post(new Runnable() {
            @Override
            public void run() {
                setProgressViewOffset();
                mListView.reloadData();
            }
        });
    }

    public Live getLive() {
        return mLive;
    }

    @Override
    protected int getActionBarColor() {
        return mToolbarColor;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The toolbar stays expanded while one of the first three list positions (0 to 2) is at
        // the top, and collapses past that.
        if (firstVisibleItem <= 2) {
            mToolbarView.expand();
        } else {
            mToolbarView.collapse();
        }
    }

    @Override
    protected void updateData() {
        ApplicationSport.getLiveManager().getLiveRelation(mLiveId, mDataHandler, false);
    }

    @Override
    protected void onShouldRefreshList() {
        ApplicationSport.getLiveManager().getLiveRelation(mLiveId, mDataHandler, true);
    }

    @Override
    public int getVerticalOffsetForRefreshIndicator() {
        // The refresh indicator sits below the expanded toolbar; the offset is 0 before the
        // toolbar view exists.
        return mToolbarView == null ? 0 : mToolbarView.getExpandedHeight();
    }

    @Override
    protected List<IXdCell> getLiveCells() {

        List<IXdCell> cells = new ArrayList<>();
        // Read once before the loop, so the setLastFeedId call at the end cannot change the new
        // flags of this build.
        long lastFeedId = getLastFeedId();
        long feedLastId = 0;   // !!! use only zero !!!
        int index = 0;

        for (Relation relation : mLive.getRelations()) {

            final AdvertCell advertCell = getAdvertByStreamPosition(index);
            if (advertCell != null) {
                cells.add(advertCell);
            }

            // With a stored last id of 100, relation 105 is new and relation 99 is not; a stored 0
            // flags nothing.
            final boolean isNew = lastFeedId < relation.getId() && lastFeedId != 0;

            if (relation.hasMaterial()) {
                cells.add(new RelationMaterialCell(getActivity(), relation, isNew, getResources()));

            } else if (relation.hasSocial()) {
                cells.add(new RelationSocialCell(relation, isNew, getResources()));

            } else if (relation.mustBeInWebView()) {
                cells.add(new RelationWebViewCell(relation, isNew, getResources()));

            } else {
                cells.add(new RelationCell(relation, isNew, getResources()));
            }

            ++index;
            // Tracks the highest relation id. With no relations it stays 0 and is still stored, so
            // the next build flags nothing as new.
            feedLastId = feedLastId < relation.getId() ? relation.getId() : feedLastId;
        }

        // While the push switch is visible, a blank cell of its measured height ends the list.
        // That height is 0 if the switch has not been measured yet.
        if (mPushEnablerView != null &&
                mPushEnablerView.getVisibility() == View.VISIBLE) {
            cells.add(new BlankCell(mPushEnablerView.getMeasuredHeight()));
        }

        setLastFeedId(feedLastId);
        return cells;
    }

    @Override
    protected boolean hasLiveData() {
        return mLive != null &&
                mLive.getRelations() != null &&
                mLive.getRelations().size() > 0;
    }

    @Override
    protected boolean isLiveNotStarted() {
        // Only a loaded relation with FUTURE status counts as not started, so this is false while
        // mLive is null.
        return mLive != null && mLive.getLiveStatus() == Live.Status.FUTURE;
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
    protected WebSocketListener getWebSocketListener() {
        return this;
    }

    @Override
    protected NewMaterialsButton getNewMaterialsButton() {
        return mNewMaterialsButton;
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
    protected int getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public String getServerUrl() {
        // The socket address is the relation endpoint with the numeric match id appended directly.
        return EndpointConfig.getWebSocketLiveRelation() + mLiveId;
    }

    @Override
    public Gson getGson() {
        return new Gson();
    }

    @Override
    public Class<?> getMessageType() {
        return RelationWebSocket.class;
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onMessage(RelationWebSocket message) {

        mLog.i("[live] pushstream: " + message.getAction() + " teams: " + message.getTeamList() + " feed: " + message.getFeed());

        // A message without an action only updates the toolbar. Returning here also avoids
        // switching on null, which would throw.
        if (message.getAction() == null) {
            mToolbarView.updateRelationSocket(message);
            return;
        }

        switch (message.getAction()) {

            case ADD:
                if (message.getAction() != null && message.getFeed() != null) {
                    ApplicationSport.getLiveManager().addLiveRelationFeed(mLiveId, message.getFeed());
                }
                break;

            case MODIFY:
                if (message.getAction() != null && message.getFeed() != null) {
                    ApplicationSport.getLiveManager().modifyLiveRelationFeed(mLiveId, message.getFeed());
                }
                break;

            case DELETE:
                if (message.getAction() != null && message.getFeed() != null) {
                    ApplicationSport.getLiveManager().removeLiveRelationFeed(mLiveId, message.getFeed());
                }
                break;

            case STATUS:
                // Nothing to update while the relation itself has not loaded.
                if (mLive == null) {
                    break;
                }
                // Part scores are replaced only by a non-empty list, so a status message without
                // scores keeps the current ones.
                if (message.getPartScores() != null && message.getPartScores().size() > 0) {
                    mLive.setPartScores(message.getPartScores());
                }

                // The message's status replaces the stored one, and then the toolbar redraws from
                // mLive.
                mLive.getInfo().setStatusType(message.getStatus());
                mToolbarView.updateLive(mLive);

                // While the toolbar is expanded, the refresh offset and list are re-applied after
                // its update.
                if (mToolbarView.isExpanded()) {
                    refreshAfterToolbarMeasurement();
                }
                break;
        }

        // Every action reaches this toolbar update, including STATUS before the relation has
        // loaded, because those cases only break out of the switch.
        mToolbarView.updateRelationSocket(message);
    }

    @Override
    public void onError(Exception e) {
        // nie informujemy user iż coś nie gra z sockietem
    }
}
