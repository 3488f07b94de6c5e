/*
 * Downloads Rio 2016 data from the REST service: the general and per-country medal tables, the
 * events of a day, the disciplines, the video box and paged video materials of a category. The
 * constructor builds a Gson that parses lists of medals, disciplines, events and materials with
 * ListDeserializer. It binds IRetrofitAdapterRio2016 to the base URL that EndpointConfig returns
 * at that time. Each method makes one blocking Retrofit call and throws an IOException with the
 * status code unless it is exactly 200. The two video methods return sets, not lists.
 */
package pl.wp.sport.data.provider;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import pl.wp.android.json.ListDeserializer;
import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Medal;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.data.retrofit.HttpClientBuilder;
import pl.wp.sport.data.retrofit.IRetrofitAdapterRio2016;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataProviderRio2016 implements IDataProviderRio2016 {

    private final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());

    /**
     * Final and bound once, so the server chosen at construction stays for the life of this
     * instance.
     */
    private final IRetrofitAdapterRio2016 mRio2016Ws;

    public DataProviderRio2016(Context context) {
        OkHttpClient client = HttpClientBuilder.build(context);
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(new TypeToken<List<Medal>>() {
        }.getType(), new ListDeserializer(Medal.class));
        gson.registerTypeAdapter(new TypeToken<List<RioDiscipline>>() {
        }.getType(), new ListDeserializer(RioDiscipline.class));
        gson.registerTypeAdapter(new TypeToken<List<EventRio>>() {
        }.getType(), new ListDeserializer(EventRio.class));
        // Only List<Material> is registered. The Set<Material> bodies of the video methods do not
        // match it, so Gson's default collection handling builds them.
        gson.registerTypeAdapter(new TypeToken<List<Material>>() {
        }.getType(), new ListDeserializer(Material.class));

        Retrofit retrofit =
                new Retrofit.Builder().baseUrl(EndpointConfig.getEndpoint())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson.create()))
                        .build();
        mRio2016Ws = retrofit.create(IRetrofitAdapterRio2016.class);
    }


    /**
     * Download medal table
     *
     * @throws Exception when network or parsing fails.
     */
    @Override
    public List<Medal> downloadMedalsGeneral() throws Exception {
        mLog.d("downloadMedalsGeneral");

        Call<List<Medal>> callMedals = mRio2016Ws.getMedalListGeneral();
        // execute() blocks the calling thread and throws IOException on a connection failure
        // before any status is seen.
        Response<List<Medal>> response = callMedals.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }

        return response.body();
    }


    /**
     * Download medal table for countries
     *
     * @throws Exception
     */
    @Override
    public List<Medal> downloadMedalsMulti() throws Exception {
        mLog.d("downloadMedalsMulti");

        // Follows the same flow as the general table, against the per-country endpoint; the two
        // calls share nothing but the adapter.
        Call<List<Medal>> callMedals = mRio2016Ws.getMedalListMulti();
        Response<List<Medal>> response = callMedals.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }

        return response.body();
    }


    /**
     * Method downloads list of events for given day
     *
     * @param day day number (that equals to right time mark of the day)
     * @return list of events for given day.
     * @throws Exception
     */
    @Override
    public List<EventRio> downloadEventsForDay(long day) throws Exception {
        mLog.d("downloadEventsForDay " + day);

        // day is sent unchanged; this method neither checks nor converts it.
        Call<List<EventRio>> call = mRio2016Ws.getEventsForDay(day);
        Response<List<EventRio>> response = call.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }

        return response.body();
    }


    /**
     * Download discipline from rio2016 service.
     *
     * @throws Exception
     */
    @Override
    public List<RioDiscipline> downloadDiscipline() throws Exception {
        mLog.d("downloadDiscipline");

        Call<List<RioDiscipline>> call = mRio2016Ws.getDisciplines();
        Response<List<RioDiscipline>> response = call.execute();

        // A non-200 status here, as elsewhere, discards the body and reports only the code.
        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }
        return response.body();
    }


    /**
     * Method downloads list of videos wrapped in proper material.
     *
     * @return set of materials for video element
     * @throws Exception
     */
    @Override
    public Set<Material> downloadRioVideoBox() throws Exception {
        mLog.d("downloadRioVideoBox");

        // Returned as a Set, so entries that are equal by Material's equals and hashCode appear
        // only once.
        Call<Set<Material>> call = mRio2016Ws.getRioVideoBoxList();
        Response<Set<Material>> response = call.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }

        return response.body();
    }


    /**
     * @return set of materials
     * @throws Exception
     */
    @Override
    public Set<Material> downloadVideoMaterialsForRio(long categoryId, int page) throws Exception {
        mLog.d("downloadVideoMaterialsForRio");
        // Both categoryId and page are forwarded unchanged; neither is validated here.
        Call<Set<Material>> callMaterials = mRio2016Ws.getVideoMaterialsForRio(categoryId, page);

        Response<Set<Material>> response = callMaterials.execute();

        // Unlike the other methods, this one writes a debug log line before throwing on a bad
        // status.
        if (response.code() != 200) {
            mLog.d("error in downloadVideoMaterialsForRio");
            throw new IOException("Code is: " + response.code());
        }

        return response.body();
    }
}
