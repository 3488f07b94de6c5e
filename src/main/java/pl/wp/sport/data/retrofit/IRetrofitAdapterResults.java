/*
 * Declares the Retrofit calls for sport results: a fixed day's event list, queue lists and single
 * queues per league, and league tables. Enum query values go out through Retrofit's default
 * toString conversion.
 */
package pl.wp.sport.data.retrofit;

import java.util.List;

import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IRetrofitAdapterResults {
    @GET("api/v1/events/day/-1")
    Call<List<ResultUniversal>> getEventList();

    @GET("api/v1/queueslist")
    Call<QueuesList> getQueuesList(@Query("league") EnumLeague league);

    @GET("api/v1/queue")
    Call<List<ResultUniversal>> getResultsList(@Query("league") EnumLeague league,
            @Query("id") int queueId);

    @GET("api/v1/table")
    Call<Table> getTable(@Query("league") EnumLeague league, @Query("group") Table.EnumGroup group);

    /**
     * Same URL as getTable; only the expected body differs, a bare list of scores instead of a
     * Table object.
     */
    @GET("api/v1/table")
    Call<List<Score>> getTableEkstraklasa(@Query("league") EnumLeague league,
            @Query("group") Table.EnumGroup group);
}
