/*
 * Contract for fetching a live relation and a live blog by id, where each method may throw any
 * Exception.
 */
package pl.wp.sport.data.provider;

import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.liveblog.LiveBlog;

public interface IDataProviderLive {
    public Live downloadLiveRelation(long liveId) throws Exception;
    public LiveBlog downloadLiveBlog(long liveId) throws Exception;
}
