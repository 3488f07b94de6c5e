/*
 * Declares the Retrofit calls for the Rio 2016 section: disciplines, events for one sport day,
 * medal tables, a video box and paged video lists. The fixed 17960 path segment is shared by the
 * disciplines and events calls.
 */
package pl.wp.sport.data.retrofit;

import java.util.List;
import java.util.Set;

import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Medal;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IRetrofitAdapterRio2016 {
    @GET("api/v1/disciplines/17960")
    Call<List<RioDiscipline>> getDisciplines();

    @GET("api/v1/events/17960/{timestamp}")
    Call<List<EventRio>> getEventsForDay(@Path("timestamp") long sportDayTimestamp);

    @GET("api/v1/table/rio")
    Call<List<Medal>> getMedalListGeneral();

    @GET("api/v1/table/rio/multi")
    Call<List<Medal>> getMedalListMulti();

    /**
     * A Set keeps only one of any items that are equal under Material's equals.
     */
    @GET("api/v1/videobox")
    Call<Set<Material>> getRioVideoBoxList();

    @GET("api/v1/videos/{id}?item=1")
    Call<Set<Material>> getVideoMaterialsForRio(@Path("id") long categoryId,
            @Query("page") int page);
}
