/*
 * Downloads the TV schedule for one sports event from the REST service. The constructor sets up a
 * Gson that parses lists of ProgramTV with ListDeserializer and binds IRetrofitAdapterProgramTv to
 * the base URL that EndpointConfig gives at construction time. The one download method then runs a
 * blocking call and rejects any status other than 200.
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
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.data.model.ProgramTV;
import pl.wp.sport.data.retrofit.HttpClientBuilder;
import pl.wp.sport.data.retrofit.IRetrofitAdapterProgramTv;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class is responsible for communication with webservice and downloading data
 */

public class DataProviderProgramTv implements IDataProviderProgramTv {

    private final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());

    /**
     * Final and set once in the constructor, so this instance keeps the server it was built with.
     */
    private final IRetrofitAdapterProgramTv mProgramTvConnector;


    public DataProviderProgramTv(Context context) {
        final OkHttpClient client = HttpClientBuilder.build(context);

        final GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(new TypeToken<List<ProgramTV>>() {
        }.getType(), new ListDeserializer(ProgramTV.class));


        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndpointConfig.getEndpoint())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson.create()))
                .build();
        mProgramTvConnector = retrofit.create(IRetrofitAdapterProgramTv.class);
    }


    /**
     * @param event Event e.g. ek
     * @return list of Program TV
     * @throws Exception
     */
    @Override
    public List<ProgramTV> downloadProgramTvForEvent(IDataManagerProgramTv.TvEvent event) throws Exception {
        mLog.d("downloadProgramTvForEvent");

        // event must not be null, and the service gets only its name, so two events with the same
        // name fetch the same schedule.
        Call<List<ProgramTV>> call = mProgramTvConnector.getEventProgramTv(event.getName());
        Response<List<ProgramTV>> response = call.execute();

        if (response.code() != 200) {
            throwIOException(response.code());
        }

        return response.body();
    }


    /**
     * Always throws, so the return after the status check runs only on a 200.
     */
    private void throwIOException(int responseCode) throws IOException {
        throw new IOException("Cannot download program TV. Http response code: " + responseCode);
    }

}
