/*
 * Declares the Retrofit calls for materials: a paged list for one category, the category menu, and
 * one material fetched by id and type segment.
 */
package pl.wp.sport.data.retrofit;

import java.util.List;

import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Result;
import pl.wp.sport.data.model.Menu;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IRetrofitAdapterMaterials {
    /**
     * The fixed item=1 stays in the URL and Retrofit appends the page query after it.
     */
    @GET("api/v2/materials/category/{id}?item=1")
    Call<Result<Material>> getCategoryMaterials(@Path("id") long category, @Query("page") int page);

    @GET("api/v1/menu")
    Call<List<Menu>> getCategoriesList();

    @GET("api/v1/{type}/{id}?item=1")
    Call<Material> getMaterial(@Path("id") long materialId, @Path("type") String pathSegment);
}
