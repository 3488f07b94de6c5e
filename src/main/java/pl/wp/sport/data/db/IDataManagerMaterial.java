package pl.wp.sport.data.db;

import java.util.Collection;
import java.util.List;

import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Menu;

/**
 * Interfejs dla danych wywierdzających zachowanie się managera podczas pracy z materiałami.
 */
public interface IDataManagerMaterial {

    /**
     * Liczba materiałów na jednej stronie/paginacji.
     */
    public final static int PAGE_SIZE = 20;

    /**
     * Pobiera listę listę dostępnych kategorii materiałów (obrazków, videów).
     * 
     * @param pHandler
     *            uchwyt obsługi danych
     */
    public void getCategoriesList(IDataHandler<List<Menu>> pHandler);

    /**
     * Pobiera materiały (obrazki, videa) z danej kategorii.
     * 
     * @param pCategoryId
     *            id kategorii
     * @param pPage
     *            numer strony materiałów
     * @param pHandler
     *            uchwyt obsługi danych
     * @param pUpdateData
     *            jeżeli {@code true} to zostanie wywołane zapytanie do serwera
     */
    public void getMaterialList(long pCategoryId, int pPage, IDataHandler<List<Material>> pHandler, boolean pUpdateData);

    /**
     * Zwraca wszystkie wiadomości, najpierw z cache/bazy danych a następnie, jeśli nastąpiły
     * aktualizacje to je zwraca i powiadamia handler.
     */
    public void getMaterialListLocalFirst(long pCategoryId, int pPage, IDataHandler<List<Material>> pHandler,
            boolean pUpdateData);

    /**
     * Pobiera pojedyczy materiał (obrazek, videa) z danej kategorii.
     * 
     * @param pMaterialId
     *            id materiału
     * @param pMaterialType
     *            typ materiału (IMAGE, VIDEO)
     * @param pHandler
     *            uchwyt obsługi danych
     * @param pUpdateData
     *            jeżeli {@code true} to zostanie wywołane zapytanie do serwera
     */
    public void getMaterial(long pMaterialId, Material.Type pMaterialType, IDataHandler<Material> pHandler, boolean pUpdateData);

    /**
     * Pobiera w bieżącym wątku (nie UI) pojedyczną obiekt z bazy lub z serwera. Zalecane do komunikacji z push
     * notifications.
     *
     * @param pMaterialId numer Id obiektu
     * @param pMaterialType typ obiektu
     */
    public void getMaterialForPushSync(long pMaterialId, Material.Type pMaterialType);

    /**
     * Zwraca żądaną kategorię podaną jako argument.
     *
     * @param pCategoryId identyfikator kategorii.
     * @return pobraną kategorię.
     */
    public Menu getCategory(long pCategoryId);

    /**
     * Pobiera uaktualniona liste dostepnych kategorii z serwera i zapisuje ja w bazie.
     */
    public void fetchCategoriesList();

    /**
     * Zwraca kategorie uznana jako wazna dla danego obszaru.
     */
    public Menu getPromotedCategory();

    /**
     * Uzupełnia listę materialow o Category, po jej Id.
     *
     * @param pMaterials
     *            lista materialow do uzupelnienia.
     */
    public void fillMaterialsWithCategory(Collection<Material> pMaterials);
}
