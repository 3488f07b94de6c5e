/*
 * Bundles a live blog's descriptive info with its list of feed entries.
 */
package pl.wp.sport.data.model.liveblog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveBlog implements Serializable {
    @SerializedName("info")
    private LiveBlogInfo mLiveBlogInfo;
    @SerializedName("feeds")
    private List<LiveBlogFeed> mLiveBlogFeedList;

    public LiveBlogInfo getInfo() {
        return mLiveBlogInfo;
    }

    public void setInfo(LiveBlogInfo info) {
        mLiveBlogInfo = info;
    }

    public List<LiveBlogFeed> getFeedList() {
        return mLiveBlogFeedList;
    }

    public void setFeedList(List<LiveBlogFeed> feedList) {
        mLiveBlogFeedList = feedList;
    }

    /**
     * Returns the first entry's timestamp in milliseconds, so the entry that matters must be first
     * in the list. A null or empty list falls back to the current time.
     */
    public long getTimestampMillis() {
        return (mLiveBlogFeedList == null || mLiveBlogFeedList.size() == 0)
                ? System.currentTimeMillis()
                : mLiveBlogFeedList.get(0).getTimestamp();
    }
}
