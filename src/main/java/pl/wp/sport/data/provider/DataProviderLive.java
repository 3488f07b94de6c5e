/*
 * Fetches a live match relation and a live blog by id from the REST service with synchronous
 * Retrofit calls. The constructor builds one OkHttpClient and a Gson that parses lists of
 * relations, blog feed entries, teams and part scores with ListDeserializer. It then binds
 * IRetrofitAdapterLive to the base URL that EndpointConfig returns at that moment. Both download
 * methods share that adapter, block the calling thread, and turn any status other than 200 into an
 * IOException.
 */
package pl.wp.sport.data.provider;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import pl.wp.android.json.ListDeserializer;
import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.PartScores;
import pl.wp.sport.data.model.live.Relation;
import pl.wp.sport.data.model.liveblog.LiveBlog;
import pl.wp.sport.data.model.liveblog.LiveBlogFeed;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.data.retrofit.HttpClientBuilder;
import pl.wp.sport.data.retrofit.IRetrofitAdapterLive;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataProviderLive implements IDataProviderLive {
    private final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());

    /**
     * Package-private and not final, so code in this package can replace it. The base URL is fixed
     * when the constructor runs, so a later change of the server property does not reach this
     * instance.
     */
    IRetrofitAdapterLive mLiveWs;

    public DataProviderLive(Context context) {
        OkHttpClient client = HttpClientBuilder.build(context);

        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(new TypeToken<List<Relation>>() {
        }.getType(), new ListDeserializer(Relation.class));
        gson.registerTypeAdapter(new TypeToken<List<LiveBlogFeed>>() {
        }.getType(), new ListDeserializer(LiveBlogFeed.class));
        gson.registerTypeAdapter(new TypeToken<List<Team>>() {
        }.getType(), new ListDeserializer(Team.class));
        gson.registerTypeAdapter(new TypeToken<List<PartScores>>() {
        }.getType(), new ListDeserializer(PartScores.class));

        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(EndpointConfig.getEndpoint())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson.create()))
                        .build();
        mLiveWs = retrofit.create(IRetrofitAdapterLive.class);
    }


    /**
     * @param liveId live id
     * @return Live relation object
     * @throws Exception
     */
    @Override
    public Live downloadLiveRelation(long liveId) throws Exception {
        mLog.d("downloadLiveRelation " + liveId);

        Call<Live> callLive = mLiveWs.getLiveRelation(liveId);
        // execute() blocks until the response arrives and throws IOException itself when the
        // connection fails. A Call can run only once, so each request makes a new one.
        Response<Live> response = callLive.execute();

        // Only exactly 200 passes; 201 or 204, which Retrofit counts as successful, still throw
        // here.
        if (response.code() != 200) {
            throwIOException(response.code());
        }

        return response.body();
    }


    /**
     * @param liveId live id
     * @return Live blog object
     * @throws Exception
     */
    @Override
    public LiveBlog downloadLiveBlog(long liveId) throws Exception {
        mLog.d("downloadLiveBlog " + liveId);

        Call<LiveBlog> callLive = mLiveWs.getLiveBlog(liveId);
        Response<LiveBlog> response = callLive.execute();

        if (response.code() != 200) {
            throwIOException(response.code());
        }

        return response.body();
    }


    /**
     * Always throws, so the callers reach their return of the body only on a 200.
     */
    private void throwIOException(int responseCode) throws Exception {
        throw new IOException("Cannot download data: http response code: " + responseCode);
    }
}
