/*
 * Caches sports articles, per-category article lists and the category menu in persistent
 * DbHashMap, DbHashSet and DbArrayList stores. It refreshes them from DataProviderMaterial on the
 * executor and posts results to the handler's thread through a DataHandlerProxy. The material
 * getters optionally download, validate and merge the download into the stores, then read back
 * from the stores, so the caller receives stored data rather than the raw download. Per-category
 * stores are created when a category is first downloaded, and their ids are kept in
 * mSavedCategories so the constructor can reopen them. Changes are announced through ManagerEvent
 * events.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.database.nosqlsimpleserial.DbArrayList;
import pl.wp.android.tools.database.nosqlsimpleserial.DbHashMap;
import pl.wp.android.tools.database.nosqlsimpleserial.DbHashSet;
import pl.wp.sport.util.ListUtils;
import pl.wp.sport.data.Settings;
import pl.wp.sport.data.db.trimmers.MaterialsTrimmer;
import pl.wp.sport.data.handler.DataHandlerProxy;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.handler.IDataHandler.Source;
import pl.wp.sport.data.model.Image;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Menu;
import pl.wp.sport.data.provider.DataProviderMaterial;
import pl.wp.sport.data.provider.IDataProviderMaterial;
import pl.wp.sport.data.validator.base.IValidator;
import pl.wp.sport.data.validator.base.ValidatorBuilder;

/**
 * Implementation of data manager.
 * Output is posted using handler.
 */
public class DataManagerMaterial extends ADataManager implements IDataManagerMaterial {

    private static final String TAG = DataManagerMaterial.class.getSimpleName();

    /**
     * Prefix of every store name. The per-category names built in the constructor and in
     * updateMaterialList must stay identical, or saved lists would no longer be found on restart.
     */
    private static final String DB_PREFIX = "DMM_";
    /**
     * Per-category article sets and leading glonews lists, keyed by category id. They are plain
     * HashMaps, so they are read and written only under mSavedCategories' lock, and their keys
     * always match the ids in mSavedCategories.
     */
    private final Map<Long, DbHashSet<Material>> mCategoryMaterials = new HashMap<>();
    private final Map<Long, DbArrayList<Material>> mCategoryGlonews = new HashMap<>();
    private final IValidator<Material> mMaterialValidator = ValidatorBuilder.getValidator(Material.class);
    /**
     * Every stored article by id, regardless of category; single-article lookups and push
     * downloads go through it.
     */
    private final DbHashMap<Long, Material> mMaterialsHashMap;
    private final DbHashSet<Long> mSavedCategories;
    private final DbArrayList<Menu> mCategoriesArrayList;
    private final IDataProviderMaterial mDataProviderMaterial;

    /**
     * Limits handed to each category's MaterialsTrimmer.
     */
    public static final int TRIM_MAX_ELEMENTS = 100;
    public static final int TRIM_MAX_DAYS = 7;


    /**
     * Default constructor.
     *
     * @param context  application context.
     * @param executor execution will be posted on this executor
     * @param handler  after finish results will be posted on this handler
     *                 (handler should be created on UI thread).
     */
    public DataManagerMaterial(Context context, Executor executor, Handler handler) {
        super(context, executor, handler);


        mMaterialsHashMap = new DbHashMap<>(context, DB_PREFIX + "mMaterialsHashMap1");

        mSavedCategories = new DbHashSet<>(context, DB_PREFIX + "mSavedCategories1");

        //Restore category database data
        for (long category : mSavedCategories.get()) {

            // Reopens this category's stores under the same names updateMaterialList used when it
            // created them.
            DbHashSet<Material> materialDbHashSet = new DbHashSet<>(context, DB_PREFIX + "mCategoryMaterials" + category + "-1");

            MaterialsTrimmer trimmer = new MaterialsTrimmer(TRIM_MAX_ELEMENTS, TRIM_MAX_DAYS);
            materialDbHashSet.setTrimmer(trimmer);

            mCategoryMaterials.put(category, materialDbHashSet);
            mCategoryGlonews.put(category, new DbArrayList<Material>(context, DB_PREFIX + "mCategoryGlonews" + category + "-1"));

        }

        // Bundled categories are loaded only while the stored list is empty. This must come after
        // mCategoriesArrayList is assigned, because initCategories writes to it.
        mCategoriesArrayList = new DbArrayList<>(context, DB_PREFIX + "mCategoriesArrayList1");
        if (mCategoriesArrayList.get().isEmpty()) {
            initCategories();
        }

        mDataProviderMaterial = new DataProviderMaterial(context);
    }

    public static final String CATEGORIES_NORMAL = "categories.json";
    public static final String CATEGORIES_RIO = "categories_rio.json";

    /**
     * Any failure, such as a missing asset or bad JSON, is only printed. The stored list then
     * stays empty, so the next construction tries again.
     */
    private void initCategories() {

        mLog.d("initCategories");

        try {

            Type listType = new TypeToken<List<Menu>>() {
            }.getType();

            // The bundled file is chosen by a Settings flag.
            String categoriesFilename = (Settings.getInstance().isCategoriesExtraEnabled()) ? CATEGORIES_RIO : CATEGORIES_NORMAL;

            JsonReader jsonReader = new JsonReader(
                    new InputStreamReader(getContext().getAssets().open(categoriesFilename), "UTF-8"));

            try {
                List<Menu> categories = new Gson().fromJson(jsonReader, listType);

                // Goes through updateCategoriesList so the promoted category is also set from the
                // bundled list.
                updateCategoriesList(categories);
            } finally {
                jsonReader.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void getMaterialList(final long pCategoryId, final int pPage, final IDataHandler<List<Material>> pCallback, final boolean pUpdateData) {

        mLog.d("getMaterialList " + pCategoryId + "," + pPage + "," + pUpdateData);

        final DataHandlerProxy<List<Material>> handlerProxy
                = new DataHandlerProxy<>(pCallback);

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                boolean hasError = false;

                // On failure the error is posted first, and the stored data is still posted
                // afterwards. The caller then gets onError followed by onData with LOCAL_DB.
                if (pUpdateData) {
                    //get materials from web service
                    try {

                        // The page is forwarded to the provider, and the downloaded items are
                        // merged into the category's stores.
                        List<Material> list = mDataProviderMaterial.downloadMaterialList(pCategoryId, pPage);

                        updateMaterialList(pCategoryId, list);

                    } catch (final Exception e) {
                        hasError = true;

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                handlerProxy.onError(e, Source.WEB_SERVICE);
                            }
                        });
                    }
                }

                //get materials from database
                final List<Material> list = getMaterialList(pCategoryId, pPage);

                final Source source;

                // The source reflects only whether the download threw, not how many items survived
                // validation.
                if (pUpdateData && !hasError) {
                    source = Source.WEB_SERVICE;
                } else {
                    source = Source.LOCAL_DB;
                }

                //post data
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(list, source);
                    }
                });
            }
        });
    }

    @Override
    public void getMaterialListLocalFirst(final long pCategoryId, final int pPage, final IDataHandler<List<Material>> pCallback, final boolean pUpdateData) {
        mLog.d("getMaterialListLocalFirst " + pCategoryId + "," + pPage + "," + pUpdateData);
        final DataHandlerProxy<List<Material>> handlerProxy = new DataHandlerProxy<>(pCallback);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Stored data is posted before any network work, so the callback may get onData
                // twice: first LOCAL_DB, then WEB_SERVICE.
                final List<Material> listLocal = getMaterialList(pCategoryId, pPage);

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(listLocal, Source.LOCAL_DB);
                    }
                });

                if (!pUpdateData) {
                    return;
                }

                try {
                    List<Material> listWS = mDataProviderMaterial.downloadMaterialList(pCategoryId, pPage);
                    updateMaterialList(pCategoryId, listWS);
                } catch (final Exception e) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            handlerProxy.onError(e, Source.WEB_SERVICE);
                        }
                    });
                    // On failure no second onData is posted; the caller keeps the local list it
                    // already received.
                    return;
                }

                // Reads back from the store rather than posting listWS, so glonews ordering and
                // paging match the first delivery.
                final List<Material> listWS = getMaterialList(pCategoryId, pPage);
                final Source source;
                if (pUpdateData) {
                    source = Source.WEB_SERVICE;
                } else {
                    source = Source.LOCAL_DB;
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(listWS, source);
                    }
                });
            }
        });
    }

    @Override
    public void getMaterial(final long pArticleId, final Material.Type pType, final IDataHandler<Material> pCallback, final boolean pUpdateData) {
        mLog.d("getMaterial " + pArticleId);

        final DataHandlerProxy<Material> handlerProxy = new DataHandlerProxy<>(pCallback);

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                boolean hasError = false;

                if (pUpdateData) {

                    //get material from web service
                    try {
                        // An invalid download is logged and not stored by updateMaterial, but it
                        // does not set hasError.
                        Material material = mDataProviderMaterial.downloadMaterial(pArticleId, pType);

                        updateMaterial(material);


                    } catch (final Exception e) {

                        hasError = true;

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                handlerProxy.onError(e, Source.WEB_SERVICE);
                            }
                        });
                    }

                }

                //get material from database
                final Material material = getMaterial(pArticleId);

                Source source;

                if (pUpdateData && !hasError) {
                    source = Source.WEB_SERVICE;
                } else {
                    source = Source.LOCAL_DB;
                }

                //post data
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(material, source);
                    }
                });
            }
        });

    }

    @Override
    public void getCategoriesList(final IDataHandler<List<Menu>> pCallback) {
        mLog.d("getCategoriesList");

        final DataHandlerProxy<List<Menu>> handlerProxy = new DataHandlerProxy<>(pCallback);

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                //get categories from database

                final List<Menu> list = getCategoriesList();

                //post categories to UI
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(list, Source.LOCAL_DB);
                    }
                });
            }
        });
    }

    @Override
    public Menu getCategory(final long categoryId) {
        mLog.d("getCategory " + categoryId);

        // Only top-level menus are searched, not their submenus.
        synchronized (mCategoriesArrayList.getLock()) {
            for (Menu category : mCategoriesArrayList.get()) {
                if (category.getCategoryId() == categoryId) {
                    return category;
                }
            }
        }

        //Return default category
        Menu defaultCategory = new Menu();
        defaultCategory.setCategoryId(categoryId);
        defaultCategory.setName("Wiadomości");
        defaultCategory.setCategoryPath("Wiadomości");
        defaultCategory.setColour(0xFF43A52A);
        return defaultCategory;
    }

    @Override
    public Menu getPromotedCategory() {
        return Settings.getInstance().getPromotedCategory();
    }

    /**
     * Blocks the calling thread on the network. It downloads only when the article is absent and
     * stores it without validation or an event, with its main category filled in as updateMaterial
     * does. The lock is released during the download, so two calls may both download, and the
     * later one overwrites.
     */
    @Override
    public void getMaterialForPushSync(final long pArticleId, final Material.Type type) {

        boolean contains;
        synchronized (mMaterialsHashMap.getLock()) {
            contains = mMaterialsHashMap.get().containsKey(pArticleId);
        }
        //only for articles missing from DB
        if (!contains) {
            try {
                Material m = mDataProviderMaterial.downloadMaterial(pArticleId, type);
                if (m != null) {
                    fillMaterialsWithCategory(Collections.singletonList(m));
                    synchronized (mMaterialsHashMap.getLock()) {
                        mMaterialsHashMap.putAndSave(pArticleId, m);
                    }
                }
            } catch (Exception e) {
                // A failed download is only printed; nothing is stored and the caller is not told.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void fetchCategoriesList() {

        mLog.d("fetchCategoriesList");

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                List<Menu> list = new ArrayList<>();

                try {
                    // A failed download leaves the list empty, and then no event fires.
                    list = mDataProviderMaterial.downloadCategoryList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty download never replaces the stored categories. A changed list is stored
                // and fires CATEGORIES_UPDATED; an equal one fires only CATEGORIES_FETCHED.
                if (!list.isEmpty()) {
                    // Don't call update unless categories have changed
                    if (!ListUtils.areEqual(getCategoriesList(), list)) {
                        updateCategoriesList(list);
                        ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.CATEGORIES_UPDATED, null);
                    } else {
                        ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.CATEGORIES_FETCHED, null);
                    }
                }
            }
        });
    }

    private void updateCategoriesList(List<Menu> categoriesList) {
        mLog.d("updateCategoriesList");
        // Clear, refill and save happen under one lock, so readers never see a half-replaced list.
        synchronized (mCategoriesArrayList.getLock()) {
            mCategoriesArrayList.get().clear();
            mCategoriesArrayList.get().addAll(categoriesList);
            mCategoriesArrayList.save();
        }

        //find active category
        Menu activeCategory = null;
        // The first top-level menu marked active becomes the promoted category. If none is active,
        // null is stored.
        for (Menu category : categoriesList) {
            if (category.isActive()) {
                activeCategory = category;
                break;
            }
        }

        Settings.getInstance().setPromotedCategory(activeCategory);
    }

    private Material getMaterial(long articleId) {

        mLog.d("getMaterial (private) " + articleId);

        synchronized (mMaterialsHashMap.getLock()) {
            // Returns null when the id is absent.
            return mMaterialsHashMap.get().get(articleId);
        }
    }

    private void updateMaterial(Material m) {

        mLog.d("updateMaterial");

        // An invalid material is skipped entirely: nothing is stored and no event fires.
        if (!mMaterialValidator.isValid(m)) {
            //Log information about invalid element
            mLog.w("Invalid material: " + m.getId());
        } else {
            // As for the lists, the stored copy carries its main category.
            fillMaterialsWithCategory(Collections.singletonList(m));

            Material previous;
            synchronized (mMaterialsHashMap.getLock()) {
                // The previous copy is read under the same lock as the put, so the slide
                // comparison uses exactly the value that was replaced.
                previous = mMaterialsHashMap.get().get(m.getId());
                mMaterialsHashMap.get().put(m.getId(), m);
                mMaterialsHashMap.save();
            }

            // ARTICLE_UPDATED fires on every valid store. GALLERY_UPDATED fires only when an
            // earlier copy existed and its slide JSON list differs, and it carries the article id.
            ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.ARTICLE_UPDATED, null);
            // An open gallery reloads when the stored gallery's slides changed.
            if (previous != null && !getSlides(previous).equals(getSlides(m))) {
                ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.GALLERY_UPDATED, m.getId());
            }
        }
    }

    /**
     * The gallery's slides as JSON, leaving out the advert slide the gallery screen inserts into its
     * copy (one with neither url nor content).
     */
    private static List<String> getSlides(Material material) {
        // Example: a gallery of three photos and one slide with null url and content yields three
        // JSON strings. So a stored copy and a fresh one with the same photos compare equal.
        List<String> slides = new ArrayList<>();
        Gson gson = new Gson();
        if (material.getGallery() != null) {
            for (Image image : material.getGallery()) {
                if (image.getUrl() != null || image.getContent() != null) {
                    slides.add(gson.toJson(image));
                }
            }
        }
        return slides;
    }

    private List<Material> getMaterialList(long pCategoryId, int pPage) {

        mLog.d("getMaterialList (private) " + pCategoryId + "," + pPage);

        List<Material> glonews = new ArrayList<>();
        List<Material> articles = new ArrayList<>();

        // A category never downloaded yields an empty list. The lookups in both maps assume every
        // saved id has stores, which the constructor and updateMaterialList guarantee.
        synchronized (mSavedCategories.getLock()) {
            if (mSavedCategories.get().contains(pCategoryId)) {
                glonews.addAll(mCategoryGlonews.get(pCategoryId).get());
                articles.addAll(mCategoryMaterials.get(pCategoryId).get());
            }
        }

        // Sorting uses Material's natural order, applied to a copy, so the stored set is
        // untouched.
        Collections.sort(articles);

        //Remove from articles glonews elements if they are present
        for (Material glonew : glonews) {
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).getId() == glonew.getId()) {
                    articles.remove(i);
                    break;
                }
            }
        }

        //Put glonewses before articles
        articles.addAll(0, glonews);

        //if we don't specify page, then return all
        if (pPage > 0) {
            // 20 items per page
            int last = pPage * 20;
            if (last > articles.size())
                last = articles.size();

            //extract page
            articles = articles.subList(0, last);
        }

        return articles;
    }

    private void updateMaterialList(long pCategoryId, List<Material> pList) {

        mLog.d("updateMaterialList " + pCategoryId);

        // Invalid items are removed from the caller's list itself, so the list passed in must
        // support Iterator.remove.
        Iterator<Material> iter = pList.iterator();
        while (iter.hasNext()) {
            Material m = iter.next();
            if (!mMaterialValidator.isValid(m)) {
                //Log information about invalid element
                mLog.w("Invalid material: " + m.getId());
                iter.remove();
            }
        }

        // Main categories are filled in before the items are stored, so the stored copies carry
        // them.
        fillMaterialsWithCategory(pList);

        synchronized (mSavedCategories.getLock()) {
            //if new category, register it and create its databases
            if (!mSavedCategories.get().contains(pCategoryId)) {

                // The id is saved before the stores are created, so a restart reopens them through
                // the constructor loop.
                mSavedCategories.get().add(pCategoryId);
                mSavedCategories.save();

                DbHashSet<Material> materialDbHashSet = new DbHashSet<Material>(getContext(), DB_PREFIX + "mCategoryMaterials" + pCategoryId + "-1");

                MaterialsTrimmer trimmer = new MaterialsTrimmer(TRIM_MAX_ELEMENTS, TRIM_MAX_DAYS);
                materialDbHashSet.setTrimmer(trimmer);

                mCategoryMaterials.put(pCategoryId, materialDbHashSet);

                mCategoryGlonews.put(pCategoryId, new DbArrayList<Material>(getContext(), DB_PREFIX + "mCategoryGlonews" + pCategoryId + "-1"));
            }

            Set<Material> savedMaterials = mCategoryMaterials.get(pCategoryId).get();

            //Convert to hash set an add
            Set<Material> currentMaterials = new HashSet<>(pList);
            currentMaterials.addAll(savedMaterials);

            //replace existing ones.
            savedMaterials.clear();
            savedMaterials.addAll(currentMaterials);

            mCategoryMaterials.get(pCategoryId).save();

            // Stored glonews are replaced only when the download starts with one. The leading run
            // of glonews items is taken, up to the first non-glonews. For example, [G1, G2, A, G3]
            // stores [G1, G2]. A download that starts with an ordinary article leaves the stored
            // glonews as they were.
            if (pList.size() > 0 && pList.get(0).isGlonews()) {
                //Replace glonewses
                List<Material> glonews = new ArrayList<>();

                for (Material m : pList) {
                    if (!m.isGlonews())
                        break;
                    else
                        glonews.add(m);
                }

                mCategoryGlonews.get(pCategoryId).get().clear();
                mCategoryGlonews.get(pCategoryId).get().addAll(glonews);
                mCategoryGlonews.get(pCategoryId).save();
            }
        }

        // Fires even when every item was invalid or the download was empty; the category id
        // travels with the event.
        ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.MATERIALS_UPDATED, pCategoryId);
    }

    @Override
    public void fillMaterialsWithCategory(Collection<Material> materials) {
        Log.d(TAG, "fillMaterialsWithCategory");
        // This is a private copy, so appending submenus does not alter the stored menu.
        List<Menu> categories = getCategoriesList();
        // The size is re-read on each pass, so appended submenus are scanned too and nested levels
        // are flattened. For example, [A(sub B(sub C))] becomes [A, B, C].
        for (int i = 0; i < categories.size(); i++) {
            Menu category = categories.get(i);
            if (category.getSubMenu() != null) {
                categories.addAll(category.getSubMenu());
            }
        }

        for (Material material : materials) {
            // A material that already has a main category is left as it is.
            if (material.getMainCategory() == null) {
                // The first of the material's categories whose id matches any flattened menu wins.
                // Top-level menus come first in the flattened list, so they win over submenus with
                // the same id.
                for (Menu category : material.getCategories()) {
                    Menu mainCategory = getMaterialCategory(category, categories);
                    if (mainCategory != null) {
                        material.setMainCategory(mainCategory);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches on id only and returns the first hit, or null when none matches.
     */
    private Menu getMaterialCategory(Menu materialCategory, List<Menu> mainCategories) {
        for (Menu mainCategory : mainCategories) {
            if (materialCategory.getCategoryId() == mainCategory.getCategoryId()) {
                return mainCategory;
            }
        }
        return null;
    }

    private List<Menu> getCategoriesList() {
        mLog.d("getCategoriesList (private)");
        // The copy is made under the lock, so callers can iterate and modify it without holding
        // the store's lock.
        List<Menu> result = new ArrayList<>();
        synchronized (mCategoriesArrayList.getLock()) {
            result.addAll(mCategoriesArrayList.get());
            return result;
        }
    }

}
