/*
 * Non-blocking front for the live relation and live blog operations: eight of its eleven methods
 * wrap the call in a Runnable and queue it on the executor. There, a DataManagerLiveSync instance
 * does the blocking work and posts results to the handler. Callbacks are wrapped in a
 * DataHandlerProxy on the calling thread before queueing, and the proxy, not the caller's handler,
 * is what the sync manager receives. updateLiveRelationAndMatchResults and the two push-sync
 * methods are not queued; they block the caller, and the push-sync ones may wait on a download.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.Executor;

import pl.wp.sport.data.handler.DataHandlerProxy;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.IResult;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;

public class DataManagerLive extends ADataManager implements IDataManagerLive {

    /**
     * Blocking delegate built with the same context, executor and handler; every method here ends
     * in the matching call on it.
     */
    private IDataManagerLive mDataManagerLiveSync;

    public DataManagerLive(Context context, Executor executor, Handler handler) {
        super(context, executor, handler);
        mDataManagerLiveSync = new DataManagerLiveSync(context, executor, handler);
    }

    @Override
    public void getLiveRelation(final long pLiveId, IDataHandler<Live> handler, final boolean pUpdateFromWs) {
        // The proxy is created before queueing, so the task captures it rather than the raw
        // handler; results and errors reach the caller through it when the sync manager posts
        // them.
        final DataHandlerProxy<Live> handlerProxy = new DataHandlerProxy<>(handler);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.getLiveRelation(pLiveId, handlerProxy, pUpdateFromWs);
            }
        });
    }

    @Override
    public void addLiveRelationFeed(final long pLiveId, final Relation pFeed) {
        // Socket feed changes are queued with no callback; whether two queued changes apply in
        // submission order depends on the executor given to the constructor.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.addLiveRelationFeed(pLiveId, pFeed);
            }
        });
    }

    @Override
    public void modifyLiveRelationFeed(final long pLiveId, final Relation pFeed) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.modifyLiveRelationFeed(pLiveId, pFeed);
            }
        });
    }

    @Override
    public void removeLiveRelationFeed(final long pLiveId, final Relation pFeed) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.removeLiveRelationFeed(pLiveId, pFeed);
            }
        });
    }

    @Override
    public void updateLiveRelationAndMatchResults(List<? extends IResult> list) {
        // Runs on the caller's thread and rewrites the passed results in place, so the caller sees
        // the updated statuses and scores as soon as this returns.
        mDataManagerLiveSync.updateLiveRelationAndMatchResults(list);
    }

    @Override
    public void getLiveBlog(final long pLiveBlogId, IDataHandler<LiveBlog> handler, final boolean pUpdateFromWS) {
        final DataHandlerProxy<LiveBlog> handlerProxy = new DataHandlerProxy<>(handler);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.getLiveBlog(pLiveBlogId, handlerProxy, pUpdateFromWS);
            }
        });
    }

    @Override
    public void addLiveBlogFeed(final long pLiveBlogId, final LiveBlogFeed pFeed) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.addLiveBlogFeed(pLiveBlogId, pFeed);
            }
        });
    }

    @Override
    public void modifyLiveBlogFeed(final long pLiveBlogId, final LiveBlogFeed pFeed) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.modifyLiveBlogFeed(pLiveBlogId, pFeed);
            }
        });
    }

    @Override
    public void removeLiveBlogFeed(final long pLiveBlogId, final LiveBlogFeed pFeed) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mDataManagerLiveSync.removeLiveBlogFeed(pLiveBlogId, pFeed);
            }
        });
    }

    @Override
    public void getLiveBlogForPushSync(final long pLiveBlogId) {
        // Not queued: blocks the caller until the cache check and any download finish.
        mDataManagerLiveSync.getLiveBlogForPushSync(pLiveBlogId);
    }

    @Override
    public void getLiveRelationForPushSync(final long pLiveId) {
        mDataManagerLiveSync.getLiveRelationForPushSync(pLiveId);
    }
}
