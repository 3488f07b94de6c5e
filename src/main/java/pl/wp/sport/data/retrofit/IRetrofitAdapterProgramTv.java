/*
 * Declares one Retrofit call that loads the TV program entries for an event id given as a path
 * segment.
 */
package pl.wp.sport.data.retrofit;

import java.util.List;

import pl.wp.sport.data.model.ProgramTV;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IRetrofitAdapterProgramTv {
    @GET("api/v1/programtv/{event}")
    Call<List<ProgramTV>> getEventProgramTv(@Path("event") String eventId);
}
