/*
 * Fetches the event list, the round queues of a league, the results of one queue and league tables
 * from the REST service. The constructor builds a Gson that parses lists of results, teams, queues
 * and scores with ListDeserializer. It binds IRetrofitAdapterResults to the base URL that
 * EndpointConfig returns at that moment. Every method runs one blocking Retrofit call and throws
 * an IOException with the status for anything other than 200. downloadTable is the one method
 * whose request path depends on its input: for the ek league it calls a different endpoint and
 * builds the Table locally.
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
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.queue.Queue;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.data.model.results.Score;
import pl.wp.sport.data.model.results.Table;
import pl.wp.sport.data.retrofit.HttpClientBuilder;
import pl.wp.sport.data.retrofit.IRetrofitAdapterResults;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataProviderResult implements IDataProviderResult {
    private final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());

    /**
     * Package-private and not final, so code in this package can replace it after construction.
     */
    IRetrofitAdapterResults mResultWs;

    public DataProviderResult(Context context) {
        OkHttpClient client = HttpClientBuilder.build(context);
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(new TypeToken<List<ResultUniversal>>() {
        }.getType(), new ListDeserializer(ResultUniversal.class));
        gson.registerTypeAdapter(new TypeToken<List<Team>>() {
        }.getType(), new ListDeserializer(Team.class));
        gson.registerTypeAdapter(new TypeToken<List<Queue>>() {
        }.getType(), new ListDeserializer(Queue.class));
        gson.registerTypeAdapter(new TypeToken<List<Score>>() {
        }.getType(), new ListDeserializer(Score.class));

        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(EndpointConfig.getEndpoint())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson.create()))
                        .build();
        mResultWs = retrofit.create(IRetrofitAdapterResults.class);
    }


    /**
     * Method downloads list of events.
     *
     * @return list of events
     * @throws Exception when network fails to download data.
     */
    @Override
    public List<ResultUniversal> downloadEventList() throws Exception {
        mLog.d("downloadEventList");

        Call<List<ResultUniversal>> call = mResultWs.getEventList();
        // Blocks the calling thread. Network failures surface as the IOException thrown by
        // execute() itself, before the status check.
        Response<List<ResultUniversal>> response = call.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }
        return response.body();
    }


    /**
     * Method downloads all queues for given type of league (pk,ek,el),
     *
     * @param league Type of league ({@link EnumLeague})
     * @return List of queues
     * @throws Exception
     */
    @Override
    public QueuesList downloadQueuesList(EnumLeague league) throws Exception {
        mLog.d("downloadQueuesList " + league);

        // The league enum is handed to the adapter as is; IRetrofitAdapterResults decides how it
        // is written into the request.
        Call<QueuesList> call = mResultWs.getQueuesList(league);
        Response<QueuesList> response = call.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }
        return response.body();
    }


    /**
     * Method downloads results for (pk,ek,el), for given queue
     *
     * @param league Type of league
     * @param queue  number of queue
     * @return list of results for events
     */
    @Override
    public List<ResultUniversal> downloadResultsList(EnumLeague league, int queue) throws Exception {
        mLog.d("downloadResultsList " + league + "," + queue);
        // queue is forwarded unchanged, with no range check here.
        Call<List<ResultUniversal>> downloadCall = mResultWs.getResultsList(league, queue);
        Response<List<ResultUniversal>> response = downloadCall.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }
        return response.body();
    }


    /**
     * Method returns table for (pk,ek,el).
     *
     * @param league {@link EnumLeague}
     * @param group  EnumGroup e.g. SOUTH WEST
     * @return prepared correct response with table
     * @throws Exception if fails to download data
     */
    @Override
    public Table downloadTable(EnumLeague league, Table.EnumGroup group) throws Exception {
        mLog.d("downloadTable " + league + "," + group);
        Call<List<Score>> callEk;
        Call<Table> callRest;

        // The ek endpoint answers with a bare list of scores rather than a Table, so that branch
        // wraps the list itself. Every other league gets a Table straight from the server.
        if (league == EnumLeague.ek) {
            callEk = mResultWs.getTableEkstraklasa(league, group);
            Response<List<Score>> response = callEk.execute();
            if (response.code() != 200) {
                throw new IOException("Code is: " + response.code());
            }

            // A new Table holding only the downloaded list as its teams; any other fields keep the
            // values a new Table starts with.
            Table table = new Table();
            table.setTeams(response.body());
            return table;
        } else {
            callRest = mResultWs.getTable(league, group);
            Response<Table> response = callRest.execute();
            // Uses the same strict 200 check as the ek branch, so both paths fail alike on other
            // statuses.
            if (response.code() != 200) {
                throw new IOException("Code is: " + response.code());
            }
            return response.body();
        }
    }

}
