/*
 * Declares the live relation and live blog operations. The add, modify and remove calls each take
 * a live id and one feed item. The two getters deliver through an IDataHandler and take a
 * pUpdateData flag. The ForPushSync variants take only the id and return nothing, and
 * updateLiveRelationAndMatchResults takes a list of results.
 */
package pl.wp.sport.data.db;

import java.util.List;

import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.IResult;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;

public interface IDataManagerLive {

    void addLiveRelationFeed(long pLiveId, Relation pRelationFeed);

    void modifyLiveRelationFeed(long pLiveId, Relation pRelationFeed);

    void removeLiveRelationFeed(long pLiveId, Relation pRelationFeed);

    void addLiveBlogFeed(long pLiveId, LiveBlogFeed pLiveBlogFeed);

    void modifyLiveBlogFeed(long pLiveId, LiveBlogFeed pLiveBlogFeed);

    void removeLiveBlogFeed(long pLiveId, LiveBlogFeed pLiveBlogFeed);

    public void getLiveRelation(final long pLiveId, final IDataHandler<Live> pHandler, final boolean pUpdateData);

    public void getLiveRelationForPushSync(final long pLiveId);

    public void updateLiveRelationAndMatchResults(List<? extends IResult> pMatchList);

    public void getLiveBlog(final long pLiveId, final IDataHandler<LiveBlog> pHandler, final boolean pUpdateData);

    public void getLiveBlogForPushSync(final long pLiveId);
}
