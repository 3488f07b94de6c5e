/*
 * Contract for downloading paged material lists, one full material by id and type, and the
 * category menu; every method may throw any Exception.
 */
package pl.wp.sport.data.provider;

import java.util.List;

import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Menu;

public interface IDataProviderMaterial {
    public List<Material> downloadMaterialList(long menuId, int page) throws Exception;
    public Material downloadMaterial(long id, Material.Type type) throws Exception ;
    public List<Menu> downloadCategoryList() throws  Exception;
}
