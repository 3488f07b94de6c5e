package pl.wp.sport.data.retrofit;

import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.liveblog.LiveBlog;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Both endpoints put the live id straight into the path.
 */
public interface IRetrofitAdapterLive {
    @GET("api/v1/liveblog/{id}")
    Call<LiveBlog> getLiveBlog(@Path("id") long liveId);

    @GET("api/v1/relation/{id}")
    Call<Live> getLiveRelation(@Path("id") long liveId);
}
