/*
 * Caches live relations and live blogs in two persisted maps and keeps them current in three ways:
 * full downloads through DataProviderLive, single-feed add, modify and remove calls, and score
 * updates applied to result lists. A get call may download and store a fresh copy, then always
 * reads back from the map and posts that value, so the caller receives cached data even after a
 * failed download. Only adds that change a list raise LIVE_NEW_FEED_FROM_WEB_SOCKET. In live
 * blogs, a newly pinned feed goes to the front, and the feed that was first is moved back by
 * timestamp, newest first.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.database.nosqlsimpleserial.DbHashMap;
import pl.wp.sport.data.db.trimmers.LiveBlogsTrimmer;
import pl.wp.sport.data.db.trimmers.RelationsTrimmer;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.EStatus;
import pl.wp.sport.data.model.IResult;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;
import pl.wp.sport.data.provider.DataProviderLive;
import pl.wp.sport.data.provider.IDataProviderLive;

/**
 * Blocking implementation: every method works on the current thread and posts results to the
 * handler. Live relations and live blogs are cached in separate maps, each guarded by its own lock
 * and keyed by id. Socket changes work on a copy of a feed list and then put the copy in place,
 * so a list once handed out never changes.
 */
public class DataManagerLiveSync extends ADataManager implements IDataManagerLive {

    /**
     * Shared by the relation and live blog trimmers set below, so changing either value affects
     * both caches.
     */
    private static final int MAX_ELEMENTS_IN_DB = 20;
    private static final int MAX_DAYS_IN_DB = 10;

    private final DbHashMap<Long, Live> mLiveDbHashMap;
    private final DbHashMap<Long, LiveBlog> mLiveBlogDbHashMap;
    /**
     * Downloads go through this provider; its calls block and may throw, and the callers here
     * catch the exceptions.
     */
    private final IDataProviderLive mDataProviderLive;

    public DataManagerLiveSync(Context pContext, Executor pExecutor, Handler pHandler) {
        super(pContext, pExecutor, pHandler);

        mLiveDbHashMap = new DbHashMap<>(pContext, "mLiveDbHashMap1");
        mLiveDbHashMap.setTrimmer(new RelationsTrimmer(MAX_ELEMENTS_IN_DB, MAX_DAYS_IN_DB));

        mLiveBlogDbHashMap = new DbHashMap<>(pContext, "mLiveBlogDbHashMap1");
        mLiveBlogDbHashMap.setTrimmer(new LiveBlogsTrimmer(MAX_ELEMENTS_IN_DB, MAX_DAYS_IN_DB));

        mDataProviderLive = new DataProviderLive(pContext);
    }

    @Override
    public void getLiveRelation(final long pLiveId, final IDataHandler<Live> pHandler, boolean pUpdateFromWs) {
        mLog.d("getLiveRelation " + pLiveId + "," + pUpdateFromWs);
        Live data = null;
        // When a download is requested, the fresh copy is stored first so the read below returns
        // it; a null download is not stored, yet the source is still reported as WEB_SERVICE.
        if (pUpdateFromWs) {
            try {
                data = mDataProviderLive.downloadLiveRelation(pLiveId);
                updateLiveRelation(data);
            } catch (final Exception ex) {
                // On any exception the error is posted first and the reported source drops to
                // LOCAL_DB; the cached value is still read and posted afterwards, so the handler
                // gets onError and then onData, with data that is null if nothing was cached.
                pUpdateFromWs = false;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (pHandler != null) {
                            pHandler.onError(ex, IDataHandler.Source.WEB_SERVICE);
                        }
                    }
                });
            }
        }
        // Both paths return the object the map holds rather than the downloaded instance.
        data = getLiveRelationFromDB(pLiveId);
        final Live finalData = data;
        final IDataHandler.Source dataSource = pUpdateFromWs ? IDataHandler.Source.WEB_SERVICE : IDataHandler.Source.LOCAL_DB;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null handler is allowed; the lookup still runs and only the callback is
                // skipped.
                if (pHandler != null) {
                    pHandler.onData(finalData, dataSource);
                }
            }
        });
    }

    private void updateLiveRelation(Live pLive) {
        if (pLive != null) {
            mLog.d("updateLiveRelation (private) " + pLive.getLiveId());
            synchronized (mLiveDbHashMap.getLock()) {
                // Keyed by getLiveId, replacing any cached relation for that live.
                mLiveDbHashMap.putAndSave(pLive.getLiveId(), pLive);
            }
        }
    }

    private Live getLiveRelationFromDB(long pLiveId) {
        mLog.d("getLiveRelationFromDB (private) " + pLiveId);
        synchronized (mLiveDbHashMap.getLock()) {
            return mLiveDbHashMap.get().get(pLiveId);
        }
    }

    @Override
    public void addLiveRelationFeed(long pLiveId, Relation pFeed) {
        mLog.d("addLiveRelationFeed " + pLiveId + "," + pFeed.getId());
        synchronized (mLiveDbHashMap.getLock()) {
            Live live = mLiveDbHashMap.get().get(pLiveId);
            List<Relation> relations = new ArrayList<>(live.getRelations());
            // An id that is already present returns early, with no save and no event.
            if (findFeedInList(relations, pFeed) >= 0) {
                return;
            }
            // Both branches put the feed at index 0, so the newest feed is on top.
            if (relations.size() == 0) {
                relations.add(pFeed);
            } else {
                relations.add(0, pFeed);
            }
            live.setRelations(relations);
            mLiveDbHashMap.save();
            mLog.v("[live feed] added");
        }
        // Raised after the lock is released and reached only when a feed was actually added.
        ManagerEvent.getInstance().callUpdate(EnumEvent.LIVE_NEW_FEED_FROM_WEB_SOCKET, null);
    }

    @Override
    public void modifyLiveRelationFeed(long pLiveId, Relation pFeed) {
        mLog.d("modifyLiveRelationFeed " + pLiveId + "," + pFeed.getId());
        synchronized (mLiveDbHashMap.getLock()) {
            Live live = mLiveDbHashMap.get().get(pLiveId);
            List<Relation> relations = new ArrayList<>(live.getRelations());
            int idx = findFeedInList(relations, pFeed);
            // Found: the entry is replaced at the same index, and no event is raised.
            if (idx >= 0) {
                relations.set(idx, pFeed);
                live.setRelations(relations);
                mLiveDbHashMap.save();
                mLog.v("[live feed] modified");
                return;
            }
        }
        // Not found: falls back to an add, which takes the lock again on its own, skips duplicates
        // and raises the new-feed event.
        addLiveRelationFeed(pLiveId, pFeed);
    }

    @Override
    public void removeLiveRelationFeed(long pLiveId, Relation pFeed) {
        mLog.d("removeLiveRelationFeed " + pLiveId + "," + pFeed.getId());
        synchronized (mLiveDbHashMap.getLock()) {
            Live live = mLiveDbHashMap.get().get(pLiveId);
            List<Relation> relations = new ArrayList<>(live.getRelations());
            int idx = findFeedInList(relations, pFeed);
            // An unknown id leaves the list and storage untouched; removal never raises an event.
            if (idx >= 0) {
                relations.remove(idx);
                live.setRelations(relations);
                mLiveDbHashMap.save();
                mLog.v("[live feed] removed");
            }
        }
    }

    /**
     * Linear search that matches by getId and returns the first index with that id, or -1; the
     * overload below does the same for live blog feeds.
     */
    private int findFeedInList(List<Relation> pFeedList, Relation pFeed) {
        for (int i = 0; i < pFeedList.size(); i++) {
            if (pFeed.getId() == pFeedList.get(i).getId())
                return i;
        }
        return -1;
    }

    private int findFeedInList(List<LiveBlogFeed> pFeedList, LiveBlogFeed pFeed) {
        for (int i = 0; i < pFeedList.size(); i++) {
            if (pFeed.getId() == pFeedList.get(i).getId())
                return i;
        }
        return -1;
    }

    @Override
    public void updateLiveRelationAndMatchResults(List<? extends IResult> pResults) {
        mLog.d("updateLiveRelationAndMatchResults");
        synchronized (mLiveDbHashMap.getLock()) {
            for (IResult result : pResults) {
                // Only results that name a live (non-zero id), are not FINISHED and have a cached
                // relation are touched; all others keep their values.
                if (result.getLiveId() != 0 && result.getStatusType() != EStatus.FINISHED && mLiveDbHashMap.get().containsKey(result.getLiveId())) {
                    Live live = mLiveDbHashMap.get().get(result.getLiveId());
                    // If the cached live's status comes earlier in EStatus declaration order than
                    // the result's, the live's status and scores are copied over unconditionally.
                    if (live.getStatusType().compareTo(result.getStatusType()) < 0) {
                        updateResultFromLive(result, live);
                    } else {
                        // Otherwise scores are compared team by team, up to the shorter team
                        // count, and the first team whose live score is higher triggers a full
                        // copy. Example: result scores 1 and 0, live scores 1 and 2: team 0 ties,
                        // team 1 has 2 > 0, so the status and both scores are copied from the
                        // live.
                        for (int i = 0; i < result.getTeamsCount() && i < live.getTeamsCount(); i++) {
                            try {
                                int resultScore = Integer.parseInt(result.getTeamScore(i));
                                int liveScore = Integer.parseInt(live.getTeamScore(i));
                                if (liveScore > resultScore) {
                                    updateResultFromLive(result, live);
                                    break;
                                }
                            } catch (NumberFormatException ex) {
                                mLog.w(ex.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateResultFromLive(IResult pResult, Live pLive) {
        mLog.d("updateResultFromLive " + pLive.getId());
        // Overwrites the caller's result object; the cached live is only read.
        pResult.setStatusType(pLive.getStatusType());
        for (int i = 0; i < pResult.getTeamsCount() && i < pLive.getTeamsCount(); i++) {
            try {
                int liveScore = Integer.parseInt(pLive.getTeamScore(i));
                // An unparsable live score leaves that team's result score as it was.
                pResult.setTeamScore(i, liveScore);
            } catch (NumberFormatException ex) {
                mLog.w(ex.getMessage());
            }
        }
    }

    @Override
    public void getLiveBlog(final long pLiveBlogId, final IDataHandler<LiveBlog> pHandler, boolean pUpdateFromWs) {
        mLog.d("getLiveBlog " + pLiveBlogId + "," + pUpdateFromWs);
        LiveBlog data = null;
        if (pUpdateFromWs) {
            try {
                // Same flow as getLiveRelation: store a downloaded copy; on failure post onError
                // and report LOCAL_DB; then always post the cached value.
                data = mDataProviderLive.downloadLiveBlog(pLiveBlogId);
                updateLiveBlog(data);
            } catch (final Exception ex) {
                pUpdateFromWs = false;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (pHandler != null) {
                            pHandler.onError(ex, IDataHandler.Source.WEB_SERVICE);
                        }
                    }
                });
            }
        }
        data = getLiveBlogFromDB(pLiveBlogId);
        final LiveBlog finalData = data;
        final IDataHandler.Source dataSource = pUpdateFromWs ? IDataHandler.Source.WEB_SERVICE : IDataHandler.Source.LOCAL_DB;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (pHandler != null) {
                    pHandler.onData(finalData, dataSource);
                }
            }
        });
    }

    private void updateLiveBlog(LiveBlog pLiveBlog) {
        if (pLiveBlog != null) {
            mLog.d("updateLiveBlog (private) " + pLiveBlog.getInfo());
            synchronized (mLiveBlogDbHashMap.getLock()) {
                // Keyed by getInfo().getId(), not by the requested id; the read that follows looks
                // up the requested id.
                mLiveBlogDbHashMap.putAndSave(pLiveBlog.getInfo().getId(), pLiveBlog);
            }
        }
    }

    private LiveBlog getLiveBlogFromDB(long pLiveBlogId) {
        mLog.d("getLiveBlogFromDB (private) " + pLiveBlogId);
        synchronized (mLiveBlogDbHashMap.getLock()) {
            return mLiveBlogDbHashMap.get().get(pLiveBlogId);
        }
    }

    @Override
    public void addLiveBlogFeed(long pLiveBlogId, LiveBlogFeed pFeed) {
        // A null feed is ignored, with no logging and no event.
        if (pFeed != null) {
            mLog.d("addLiveBlogFeed " + pLiveBlogId);
            synchronized (mLiveBlogDbHashMap.getLock()) {
                LiveBlog liveBlog = mLiveBlogDbHashMap.get().get(pLiveBlogId);
                List<LiveBlogFeed> feedList = new ArrayList<>(liveBlog.getFeedList());
                mLog.v("[liveblog] add feed=(" + pFeed.getId() + ", " + pFeed.getText() + ")");
                // Empty list: the feed becomes the only entry, pinned or not.
                if (feedList.size() == 0) {
                    mLog.v("[liveblog] empty feed list");
                    feedList.add(pFeed);
                    liveBlog.setFeedList(feedList);
                    mLiveBlogDbHashMap.save();
                } else {
                    if (findFeedInList(feedList, pFeed) < 0) {
                        // Captured before any unpinning, so the placement choice below reflects
                        // the list as it was.
                        boolean isFirstFeedPinned = feedList.get(0).isPinned();

                        // Two pinned feeds cannot both stay first: the old one is unpinned and
                        // moved back by timestamp, and the new feed then goes to index 0 because
                        // it is pinned.
                        if (pFeed.isPinned() && isFirstFeedPinned) {
                            mLog.v("[liveblog] unpinning first feed");
                            // unpin the first entry
                            unpinFirstLiveBlogFeed(feedList);
                        }

                        // An unpinned feed goes right after a pinned first feed, and otherwise to
                        // index 0. Example: [P, A, B] with P pinned plus unpinned C gives [P, C,
                        // A, B]; [X, A, B] with nothing pinned gives [C, X, A, B].
                        if (!pFeed.isPinned() && isFirstFeedPinned) {
                            if (feedList.size() > 1) {
                                feedList.add(1, pFeed);
                            } else {
                                feedList.add(pFeed);
                            }
                        } else {
                            feedList.add(0, pFeed);
                        }

                        liveBlog.setFeedList(feedList);
                        mLiveBlogDbHashMap.save();
                    } else {
                        // Duplicate id: returns before the event, leaving storage as it was.
                        mLog.v("[liveblog] already added");
                        return;
                    }
                }
            }
            // Raised for every add that changed the list, including the empty-list case.
            ManagerEvent.getInstance().callUpdate(EnumEvent.LIVE_NEW_FEED_FROM_WEB_SOCKET, null);
        }
    }

    /**
     * Clears the pin flag on the first feed object itself, takes it out and reinserts it by
     * timestamp among the rest; the list must not be empty, or get(0) throws.
     */
    private void unpinFirstLiveBlogFeed(List<LiveBlogFeed> pFeedList) {
        LiveBlogFeed liveBlogFeed = pFeedList.get(0);
        liveBlogFeed.setPinned(false);
        pFeedList.remove(0);
        // Bounds of -1 and size make the whole remaining list the search range.
        insertLiveBlogFeedChronological(pFeedList, liveBlogFeed, -1, pFeedList.size());
    }

    /**
     * Binary search over a list ordered newest first, where pMinIdx and pMaxIdx are exclusive
     * bounds; the feed lands after every entry whose timestamp is greater or equal. Example:
     * timestamps [50, 40, 30] and new 35: range (-1,3), mid 1 has 40 ≥ 35, so (1,3); mid 2 has 30
     * < 35, so (1,2); the bounds are adjacent, so it inserts at 2, giving [50, 40, 35, 30].
     */
    private void insertLiveBlogFeedChronological(List<LiveBlogFeed> pFeedList, LiveBlogFeed pFeed,
                                                 int pMinIdx, int pMaxIdx) {
        mLog.w("testing: pMinIdx=" + pMinIdx + " - pMaxIdx=" + pMaxIdx);
        // Adjacent bounds leave nothing between them, so the feed is inserted at pMaxIdx; when
        // pMaxIdx equals size, both branches append.
        if (pMaxIdx - pMinIdx - 1 == 0) {
            if (pMaxIdx == pFeedList.size()) {
                pFeedList.add(pFeed);
            } else {
                pFeedList.add(pMaxIdx, pFeed);
            }
        } else {
            // Integer division truncates toward zero, so with pMinIdx of -1 the midpoint still
            // falls strictly inside the range; for example, (-1+2)/2 is 0.
            int midIdx = (pMinIdx + pMaxIdx) / 2;
            mLog.w("testing: my =" + pFeed.getTimestamp());
            mLog.w("testing: mid=" + pFeedList.get(midIdx).getTimestamp());

            // Entries with the same or a newer timestamp stay ahead, so on a tie the reinserted
            // feed goes after the existing ones.
            if (pFeedList.get(midIdx).getTimestamp() >= pFeed.getTimestamp()) {
                insertLiveBlogFeedChronological(pFeedList, pFeed, midIdx, pMaxIdx);
            } else {
                insertLiveBlogFeedChronological(pFeedList, pFeed, pMinIdx, midIdx);
            }
        }
    }

    @Override
    public void modifyLiveBlogFeed(long pLiveBlogId, LiveBlogFeed pFeed) {
        if (pFeed != null) {
            mLog.d("modifyLiveBlogFeed " + pLiveBlogId);
            synchronized (mLiveBlogDbHashMap.getLock()) {
                LiveBlog liveBlog = mLiveBlogDbHashMap.get().get(pLiveBlogId);
                List<LiveBlogFeed> feedList = new ArrayList<>(liveBlog.getFeedList());
                mLog.v("[liveblog] modify feed=(" + pFeed.getId() + ", " + pFeed.getText() + ")");
                int idx = findFeedInList(feedList, pFeed);

                mLog.v("[liveblog] feed idx=" + idx);

                if (idx >= 0) {
                    // Same pin state: a plain replacement at the same index.
                    if (feedList.get(idx).isPinned() == pFeed.isPinned()) {
                        mLog.v("[liveblog] only replace");

                        feedList.set(idx, pFeed);
                        liveBlog.setFeedList(feedList);
                        mLiveBlogDbHashMap.save();

                        return;
                    } else if (pFeed.isPinned()) {
                        mLog.v("[liveblog] pinning");

                        // if pin a feed -> remove feed from its current position, unpin the current
                        // first feed and add this one in the beginning

                        feedList.remove(idx);

                        if (feedList.size() > 0) {
                            unpinFirstLiveBlogFeed(feedList);
                        }

                        if (feedList.size() == 0) {
                            feedList.add(pFeed);
                        } else {
                            feedList.add(0, pFeed);
                        }

                        liveBlog.setFeedList(feedList);
                        mLiveBlogDbHashMap.save();

                        return;
                    } else {
                        // Unpinning: the feed is replaced in place, then the entry at index 0 is
                        // unpinned and moved by timestamp; when the feed was first, that entry is
                        // the feed itself.
                        mLog.v("[liveblog] unpinning");

                        // if unpin a feed, we'll try to set its new position chronologically

                        feedList.set(idx, pFeed);
                        unpinFirstLiveBlogFeed(feedList);

                        liveBlog.setFeedList(feedList);
                        mLiveBlogDbHashMap.save();

                        return;
                    }
                }
            }
            // Not found: treated as an add, which raises the new-feed event, whereas a
            // modification found in the list raises none.
            addLiveBlogFeed(pLiveBlogId, pFeed);
        }
    }

    @Override
    public void removeLiveBlogFeed(long pLiveBlogId, LiveBlogFeed pFeed) {
        if (pFeed != null) {
            mLog.d("removeLiveBlogFeed " + pLiveBlogId);
            synchronized (mLiveBlogDbHashMap.getLock()) {
                LiveBlog liveBlog = mLiveBlogDbHashMap.get().get(pLiveBlogId);
                List<LiveBlogFeed> feedList = new ArrayList<>(liveBlog.getFeedList());
                int idx = findFeedInList(feedList, pFeed);
                // Removing an unknown id changes nothing, and no event is raised in either case.
                if (idx >= 0) {
                    feedList.remove(idx);
                    liveBlog.setFeedList(feedList);
                    mLiveBlogDbHashMap.save();
                }
            }
        }
    }

    @Override
    public void getLiveBlogForPushSync(long pLiveBlogId) {
        boolean shouldFetch;
        synchronized (mLiveBlogDbHashMap.getLock()) {
            // Only a missing entry triggers a download; a cached one is left as it is, however
            // old.
            shouldFetch = !mLiveBlogDbHashMap.get().containsKey(pLiveBlogId);
        }

        if (shouldFetch) {
            // The lock is released during the download and taken again only to store the result.
            try {
                LiveBlog data = mDataProviderLive.downloadLiveBlog(pLiveBlogId);
                if (data != null) {
                    synchronized (mLiveBlogDbHashMap.getLock()) {
                        // Stored under the requested id, whereas updateLiveBlog keys by
                        // getInfo().getId().
                        mLiveBlogDbHashMap.putAndSave(pLiveBlogId, data);
                    }
                }
            } catch (Exception e) {
                // Failures are only printed; the caller gets no callback and no exception.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getLiveRelationForPushSync(long pLiveId) {
        boolean shouldFetch;
        synchronized (mLiveDbHashMap.getLock()) {
            // Mirror of getLiveBlogForPushSync for relations: it downloads only when the requested
            // live id is absent and stores the result under that id.
            shouldFetch = !mLiveDbHashMap.get().containsKey(pLiveId);
        }

        if (shouldFetch) {
            try {
                Live data = mDataProviderLive.downloadLiveRelation(pLiveId);
                if (data != null) {
                    synchronized (mLiveDbHashMap.getLock()) {
                        mLiveDbHashMap.putAndSave(pLiveId, data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
