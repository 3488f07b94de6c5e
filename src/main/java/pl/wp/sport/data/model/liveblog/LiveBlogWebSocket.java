/*
 * Carries one live blog push message: an entry under "data" and an action parsed by a custom
 * adapter into Action. The Action values mark the entry as added, modified, deleted or a status
 * update, and RelationWebSocket reuses the same enum.
 */
package pl.wp.sport.data.model.liveblog;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import pl.wp.sport.data.json.adapter.JsonAdapterLiveBlogPushStreamAction;

public class LiveBlogWebSocket {

    @SerializedName("data")
    private LiveBlogFeed mLiveBlog;

    @SerializedName("action")
    @JsonAdapter(JsonAdapterLiveBlogPushStreamAction.class)
    private Action mAction;

    public LiveBlogFeed getLiveBlog() {
        return mLiveBlog;
    }

    public Action getAction() {
        return mAction;
    }

    public enum Action {
        ADD, MODIFY, DELETE, STATUS
    }

}
