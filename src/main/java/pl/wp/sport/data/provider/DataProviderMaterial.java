/*
 * Downloads paged material lists, one material in full, and the category menu from the REST
 * service. The constructor registers ListDeserializer for lists of materials, videos, menus,
 * images, strings and content chunks, so list fields of those types are parsed by it. It then
 * binds IRetrofitAdapterMaterials to the base URL read once from EndpointConfig. Each method runs
 * its call synchronously on the calling thread and throws an IOException carrying the status when
 * the status is not 200.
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
import pl.wp.sport.data.model.ContentChunk;
import pl.wp.sport.data.model.Image;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Result;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.model.Video;
import pl.wp.sport.data.retrofit.HttpClientBuilder;
import pl.wp.sport.data.retrofit.IRetrofitAdapterMaterials;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DataProviderMaterial implements IDataProviderMaterial {

    private final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());

    IRetrofitAdapterMaterials mMaterialWs;


    public DataProviderMaterial(Context context) {
        OkHttpClient client = HttpClientBuilder.build(context);

        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(new TypeToken<List<Material>>() {
        }.getType(), new ListDeserializer(Material.class));
        gson.registerTypeAdapter(new TypeToken<List<Video>>() {
        }.getType(), new ListDeserializer(Video.class));
        gson.registerTypeAdapter(new TypeToken<List<Menu>>() {
        }.getType(), new ListDeserializer(Menu.class));
        gson.registerTypeAdapter(new TypeToken<List<Image>>() {
        }.getType(), new ListDeserializer(Image.class));
        // List<String> goes through ListDeserializer as well, so every string list in the
        // responses parsed here uses it rather than Gson's built-in array handling.
        gson.registerTypeAdapter(new TypeToken<List<String>>() {
        }.getType(), new ListDeserializer(String.class));
        gson.registerTypeAdapter(new TypeToken<List<ContentChunk>>() {
        }.getType(), new ListDeserializer(ContentChunk.class));

        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(EndpointConfig.getEndpoint())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson.create()))
                        .build();
        mMaterialWs = retrofit.create(IRetrofitAdapterMaterials.class);
    }


    /**
     * @param menuId material type id
     * @param page   page number
     * @return list of materials from server
     * @throws Exception throws IOException if network fails to download data
     */
    @Override
    public List<Material> downloadMaterialList(long menuId, int page) throws Exception {
        mLog.d("downloadMaterialList " + menuId + "," + page);


        // menuId and page are passed on unchanged, with no range check here.
        Call<Result<Material>> call = mMaterialWs.getCategoryMaterials(menuId, page);
        Response<Result<Material>> response = call.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }
        // The server wraps the list in a Result, and only getResults() is handed back to
        // the caller.
        return response.body().getResults();
    }


    /**
     * Method downloads full view type material data from server.
     *
     * @param id material id
     * @return full material object
     * @throws Exception throws IOException if network fails to download data
     */
    @Override
    public Material downloadMaterial(long id, Material.Type type) throws Exception {
        mLog.d("downloadMaterial " + id + "," + type);

        // type must not be null, because the service receives its short text form, not the enum
        // itself, alongside the id.
        Call<Material> callDetail = mMaterialWs.getMaterial(id, type.getShortTextType());

        Response<Material> response = callDetail.execute();
        // Only a status of exactly 200 counts as success; any other status, including other 2xx
        // codes, becomes an IOException with the code in its message.
        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }
        return response.body();
    }


    @Override
    public List<Menu> downloadCategoryList() throws Exception {
        mLog.d("downloadCategoryList");
        // The menu arrives as a bare JSON list, so the List<Menu> adapter registered in the
        // constructor is the one used for the top-level body.
        Call<List<Menu>> call = mMaterialWs.getCategoriesList();
        Response<List<Menu>> response = call.execute();

        if (response.code() != 200) {
            throw new IOException("Code is: " + response.code());
        }
        return response.body();

    }
}
