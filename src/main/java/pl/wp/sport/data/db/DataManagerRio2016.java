/*
 * Fetches and stores the Rio 2016 data: general and multi medal tables, two video material sets,
 * events per day, the discipline list, the chosen discipline ids and one selected discipline id.
 * Each public getter queues a task on the executor from ADataManager. The task may download
 * through the provider, writes the result into its persisted container under that container's
 * lock, reads back a copy, and posts the copy to the handler tagged with its Source. The
 * constructor seeds the discipline list from a bundled asset and the chosen ids from a preset when
 * they are empty. The selected id lives in SharedPreferences, apart from the persisted containers.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import pl.wp.android.tools.database.nosqlsimpleserial.DbArrayList;
import pl.wp.android.tools.database.nosqlsimpleserial.DbHashMap;
import pl.wp.android.tools.database.nosqlsimpleserial.DbHashSet;
import pl.wp.sport.data.db.trimmers.MaterialsTrimmer;
import pl.wp.sport.data.handler.DataHandlerProxy;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.handler.IDataHandler.Source;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.model.Medal;
import pl.wp.sport.data.model.rio2016.EventRio;
import pl.wp.sport.data.model.rio2016.RioDiscipline;
import pl.wp.sport.data.provider.DataProviderRio2016;
import pl.wp.sport.data.provider.IDataProviderRio2016;
import pl.wp.sport.data.validator.base.IValidator;
import pl.wp.sport.data.validator.base.ValidatorBuilder;

/**
 * Manager odpowiedzialny za pobieranie oraz przechowywanie danych związanych z
 * częścią Rio 2016. Zlecenia nie są wykonywane w UI thread, a wynik jest dostarczony poprzez podany handler.
 */
public class DataManagerRio2016 extends ADataManager implements IDataManagerRio2016 {

    /**
     * Performs every network download; each call happens inside an executor task, never on the
     * calling thread.
     */
    private final IDataProviderRio2016 mDataProvider;

    /**
     * Key for the single selected discipline id in the "DataManagerRio2016" preferences file;
     * unrelated to mChosenDisciplineList.
     */
    private static final String KEY_CHOSEN_RIO_DISCIPLINE = "KEY_CHOSEN_RIO_DISCIPLINE";

    private final SharedPreferences mSharedPreferences;

    /**
     * Replaced wholesale on each successful download, so it holds only the latest general medal
     * table.
     */
    private final DbArrayList<Medal> mMedalsGeneralList;

    /**
     * Replaced wholesale like mMedalsGeneralList, but filled from the multi medal download.
     */
    private final DbArrayList<Medal> mMedalsMultiList;

    /**
     * Video box materials; downloads are merged in, never cleared, and no trimmer is attached to
     * this set.
     */
    private final DbHashSet<Material> mRioVideoList;

    /**
     * Materials merged across every category and page requested through getVideoMaterialsForRio;
     * the only set given a MaterialsTrimmer.
     */
    private final DbHashSet<Material> mVideoMaterialsForRio;

    /**
     * Passed to MaterialsTrimmer together with TRIM_MAX_ELEMENTS.
     */
    private static final int TRIM_MAX_DAYS = 7;

    private static final int TRIM_MAX_ELEMENTS = 100;

    /**
     * Events keyed by the exact timestamp passed to getEventsForDay, so a read only hits data
     * stored under the same long value.
     */
    private final DbHashMap<Long, List<EventRio>> mEventsRioHashMap;

    /**
     * Kept sorted by RioDiscipline's natural order and used to fill discipline names into
     * downloaded events.
     */
    private final DbArrayList<RioDiscipline> mDisciplineList;

    /**
     * Ids of the chosen disciplines, read and replaced as a whole through getChosenDisciplines and
     * updateChosenDisciplines.
     */
    private final DbArrayList<Long> mChosenDisciplineList;

    /**
     * mDisciplineList and mChosenDisciplineList must be created before the seeding below reads
     * them. updateChosenDisciplines runs before mSharedPreferences is assigned, which works
     * because it never touches preferences.
     */
    public DataManagerRio2016(Context context, Executor executor, Handler handler) {
        super(context, executor, handler);
        mDataProvider = new DataProviderRio2016(context);
        mMedalsGeneralList = new DbArrayList<Medal>(context, "mMedalsGeneralList1");
        mMedalsMultiList = new DbArrayList<Medal>(context, "mMedalsMultiList1");
        mEventsRioHashMap = new DbHashMap<Long, List<EventRio>>(context, "mEventsRioHashMap1");
        mDisciplineList = new DbArrayList<>(context, "mDisciplineList1");

        mChosenDisciplineList = new DbArrayList<>(context, "mChosenDisciplineList1");
        // prepopulate list if empty with preset data
        int count = mDisciplineList.get().size();
        // If the asset cannot be read, prefetchDisciplines returns null and updateDisciplinesInDb
        // ignores it. The list stays empty and seeding is tried again on the next construction.
        if (count == 0) {
            // nothing in Db? prefetch it first
            List<RioDiscipline> list = prefetchDisciplines(context);
            updateDisciplinesInDb(list);
        }
        //preseed selected list
        final List<Long> chosenIds = mChosenDisciplineList.get();
        if (chosenIds.isEmpty()) {
            // Written only when the stored list is empty, so a user who sets an empty chosen list
            // gets these ids back the next time the manager is constructed.
            Long[] preset = {343l, 354l, 357l};
            updateChosenDisciplines(Arrays.asList(preset));
        }

        mSharedPreferences = context.getSharedPreferences("DataManagerRio2016", Context.MODE_PRIVATE);
        mRioVideoList = new DbHashSet<Material>(context, "mRioVideoList1");
        mVideoMaterialsForRio = new DbHashSet<Material>(context, "mVideoMaterialsForRio1");
        // Only mVideoMaterialsForRio is trimmed, since it keeps growing with every page merged
        // into it.
        mVideoMaterialsForRio.setTrimmer(new MaterialsTrimmer(TRIM_MAX_ELEMENTS, TRIM_MAX_DAYS));
    }

    /**
     * The same pattern as the other async getters. With pUpdateData false there is no download and
     * the stored list arrives as LOCAL_DB. If the download or save throws, onError(e, WEB_SERVICE)
     * is posted first, then onData with the old stored list as LOCAL_DB. So after a failure the
     * handler sees two callbacks, in that order.
     */
    @Override
    public void getMedalsGeneral(final IDataHandler<List<Medal>> pHandler, final boolean pUpdateData) {
        mLog.d("getMedalsGeneral");
        final DataHandlerProxy<List<Medal>> handlerProxy = new DataHandlerProxy<List<Medal>>(pHandler);
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                boolean presentError = false;
                if (pUpdateData) {
                    try {
                        final List<Medal> list = mDataProvider.downloadMedalsGeneral();
                        updateMedalsGeneral(list);
                    } catch (final Exception e) {
                        presentError = true;
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                handlerProxy.onError(e, Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final List<Medal> medals = getMedalsGeneral();
                // Example: pUpdateData true and no exception gives WEB_SERVICE; true with an
                // exception, or false, gives LOCAL_DB.
                final Source source = (pUpdateData && !presentError) ? Source.WEB_SERVICE : Source.LOCAL_DB;
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        handlerProxy.onData(medals, source);
                    }
                });
            }
        });
    }

    /**
     * Same flow as getMedalsGeneral, backed by mMedalsMultiList and downloadMedalsMulti.
     */
    @Override
    public void getMedalsMulti(final IDataHandler<List<Medal>> pHandler, final boolean pUpdateData) {
        mLog.d("getMedalsMulti");
        final DataHandlerProxy<List<Medal>> handlerProxy = new DataHandlerProxy<List<Medal>>(pHandler);
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                boolean presentError = false;
                if (pUpdateData) {
                    try {
                        final List<Medal> list = mDataProvider.downloadMedalsMulti();
                        updateMedalsMulti(list);
                    } catch (final Exception e) {
                        presentError = true;
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                handlerProxy.onError(e, Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final List<Medal> medals = getMedalsMulti();
                final Source source = (pUpdateData && !presentError) ? Source.WEB_SERVICE : Source.LOCAL_DB;
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        handlerProxy.onData(medals, source);
                    }
                });
            }
        });
    }

    /**
     * A download is merged into mRioVideoList rather than replacing it, so earlier materials stay.
     * The result is the whole set, sorted.
     */
    @Override
    public void getRioVideoBox(final IDataHandler<List<Material>> pHandler, final boolean pUpdateData) {
        mLog.d("getRioVideoBox");
        final DataHandlerProxy<List<Material>> handlerProxy = new DataHandlerProxy<List<Material>>(pHandler);
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                boolean presentError = false;
                if (pUpdateData) {
                    try {
                        final Set<Material> list = mDataProvider.downloadRioVideoBox();
                        updateChosenDatabaseWithMaterials(list, mRioVideoList);
                    } catch (final Exception e) {
                        presentError = true;
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                handlerProxy.onError(e, Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final List<Material> rioVideo = getVideoMaterialsFromDb(mRioVideoList);
                final Source source = (pUpdateData && !presentError) ? Source.WEB_SERVICE : Source.LOCAL_DB;
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        handlerProxy.onData(rioVideo, source);
                    }
                });
            }
        });

    }

    /**
     * pIDataManagerMaterial is used only when pUpdateData is true, to fill in categories. The
     * result is the whole accumulated set, not just the requested page, sorted by
     * Material.CUSTOM_COMPARATOR.
     */
    @Override
    public void getVideoMaterialsForRio(final IDataHandler<List<Material>> pHandler, final boolean pUpdateData, final IDataManagerMaterial pIDataManagerMaterial, final long pCategoryId,
                                        final int pPage) {
        mLog.d("getVideoMaterialsForRio ");
        final DataHandlerProxy<List<Material>> handlerProxy = new DataHandlerProxy<List<Material>>(pHandler);
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                boolean presentError = false;
                if (pUpdateData) {
                    try {
                        Set<Material> materials = mDataProvider.downloadVideoMaterialsForRio(pCategoryId, pPage);
                        // Invalid materials are dropped before category filling and merging, so
                        // they never reach the stored set.
                        validateMaterials(materials);
                        pIDataManagerMaterial.fillMaterialsWithCategory(materials);
                        updateChosenDatabaseWithMaterials(materials, mVideoMaterialsForRio);
                    } catch (final Exception e) {
                        mLog.d("error in getVideoMaterialsForRio " + e.getMessage());
                        presentError = true;
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                handlerProxy.onError(e, Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final List<Material> materials = getVideoMaterialsFromDb(mVideoMaterialsForRio);
                final Source source = (pUpdateData && !presentError) ? Source.WEB_SERVICE : Source.LOCAL_DB;
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        handlerProxy.onData(materials, source);
                    }
                });
            }
        });
    }

    /**
     * Removes in place through the iterator, so the collection passed in must support
     * Iterator.remove.
     */
    private void validateMaterials(Collection<Material> pMaterialsList) {
        Iterator<Material> it = pMaterialsList.iterator();
        IValidator<Material> val = ValidatorBuilder.getValidator(Material.class);

        while (it.hasNext()) {
            Material m = it.next();

            if (!val.isValid(m)) {
                mLog.w("Invalid material: " + m.getTitle() + m.getId());
                it.remove();
            }
        }

    }

    /**
     * Copies under the lock and sorts outside it, so sorting neither holds the lock nor reorders
     * the stored set.
     */
    private List<Material> getVideoMaterialsFromDb(DbHashSet<Material> pDbHashSet) {
        List<Material> materials = new ArrayList<Material>();
        synchronized (pDbHashSet.getLock()) {
            materials.addAll(pDbHashSet.get());
        }
        Collections.sort(materials, Material.CUSTOM_COMPARATOR);
        return materials;
    }

    /**
     * Downloads and stores events under pTimestamp, then returns what is stored under that same
     * key. Callback order on failure matches getMedalsGeneral.
     */
    @Override
    public void getEventsForDay(final IDataHandler<List<EventRio>> pHandler, final long pTimestamp, final boolean pUpdateData) {
        mLog.d("getEventsForDay " + pTimestamp + "," + pUpdateData);
        final DataHandlerProxy<List<EventRio>> handlerProxy = new DataHandlerProxy<List<EventRio>>(pHandler);
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                boolean presentError = false;
                if (pUpdateData) {
                    try {
                        final List<EventRio> list = mDataProvider.downloadEventsForDay(pTimestamp);
                        updateEventsForDay(pTimestamp, list);
                    } catch (final Exception e) {
                        presentError = true;
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                handlerProxy.onError(e, Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final List<EventRio> results = getEventsForDay(pTimestamp);
                final Source source = (pUpdateData && !presentError) ? Source.WEB_SERVICE : Source.LOCAL_DB;
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        handlerProxy.onData(results, source);
                    }
                });
            }
        });
    }

    /**
     * Returns a copy, so callers on the handler thread can change it without touching the stored
     * list.
     */
    private List<Medal> getMedalsGeneral() {
        mLog.d("getMedalsGeneral (private)");
        List<Medal> medals = new ArrayList<Medal>();
        synchronized (mMedalsGeneralList.getLock()) {
            medals.addAll(mMedalsGeneralList.get());
        }
        return medals;
    }

    /**
     * addAll merges into the stored set instead of replacing it. The save runs inside the lock so
     * no other writer changes the set between the merge and the save.
     */
    private void updateChosenDatabaseWithMaterials(Set<Material> materials, DbHashSet<Material> pDbHashSet) {
        synchronized (pDbHashSet.getLock()) {
            pDbHashSet.get().addAll(materials);
            pDbHashSet.save();
        }
    }

    /**
     * The clear, addAll and save all happen under one lock, so a reader never sees a half-filled
     * list. An empty download clears the stored medals, unlike updateDisciplinesInDb, which
     * ignores an empty list.
     */
    private void updateMedalsGeneral(List<Medal> list) {
        mLog.d("updateMedalsGeneral");
        synchronized (mMedalsGeneralList.getLock()) {
            mMedalsGeneralList.get().clear();
            mMedalsGeneralList.get().addAll(list);
            mMedalsGeneralList.save();
        }
    }

    private List<Medal> getMedalsMulti() {
        mLog.d("getMedalsMulti (private)");
        List<Medal> medals = new ArrayList<Medal>();
        synchronized (mMedalsMultiList.getLock()) {
            medals.addAll(mMedalsMultiList.get());
        }
        return medals;
    }

    private void updateMedalsMulti(List<Medal> list) {
        mLog.d("updateMedalsMulti");
        synchronized (mMedalsMultiList.getLock()) {
            mMedalsMultiList.get().clear();
            mMedalsMultiList.get().addAll(list);
            mMedalsMultiList.save();
        }
    }

    /**
     * A timestamp with no entry gives an empty list, never null.
     */
    private List<EventRio> getEventsForDay(long pTimestamp) {
        mLog.d("getEventsForDay (private) " + pTimestamp);
        List<EventRio> eventList = new ArrayList<EventRio>();
        synchronized (mEventsRioHashMap.getLock()) {
            if (mEventsRioHashMap.get().get(pTimestamp) != null) {
                eventList.addAll(mEventsRioHashMap.get().get(pTimestamp));
            }
        }
        return eventList;
    }

    /**
     * Discipline names are filled in before validation, so the validator sees each event with its
     * name already set wherever its id matched. putAndSave then replaces any earlier list stored
     * for the same timestamp.
     */
    private void updateEventsForDay(long pTimestamp, List<EventRio> pEventsList) {
        mLog.d("updateEventsForDay " + pTimestamp + " events count = " + pEventsList.size());
        if (pEventsList != null) {
            fillEventsWithDisciplineNames(pEventsList);
            removeInvalidRioEvents(pEventsList);
            synchronized (mEventsRioHashMap.getLock()) {
                mEventsRioHashMap.putAndSave(pTimestamp, pEventsList);
            }
        }
    }

    /**
     * Builds an id-to-discipline map once, so each event is a single lookup. If ids repeat, the
     * later discipline wins. Null events and events whose discipline id is unknown are left
     * unchanged.
     */
    private void fillEventsWithDisciplineNames(final List<EventRio> pEventsList) {
        final List<RioDiscipline> disciplinesFromDb = getDisciplinesFromDb();
        final Map<Long, RioDiscipline> map = new HashMap<>();
        for (RioDiscipline d : disciplinesFromDb) {
            map.put(d.getId(), d);
        }

        for (EventRio e : pEventsList) {
            if (e != null) {
                RioDiscipline discipline = map.get(e.getDisciplineId());
                if (discipline != null) {
                    e.setDiscipline(discipline.getName());
                }
            }
        }
    }

    /**
     * Usuwa z listy zdarzenia, które nie przechodzą walidacji.
     * 
     * @param pEventsList
     *            - lista zdarzen, z ktorej usuwane sa wadliwe zdarzenia
     */
    private void removeInvalidRioEvents(final List<EventRio> pEventsList) {
        IValidator<EventRio> val = ValidatorBuilder.getValidator(EventRio.class);
        Iterator<EventRio> events = pEventsList.iterator();
        while (events.hasNext()) {
            EventRio next = events.next();
            if (!val.isValid(next)) {
                mLog.w("removed event: " + next.getId() + "; discipline id=" + next.getDisciplineId());
                events.remove();
            }
        }
    }

    /**
     * Delegates to getDisciplinesSync on an executor thread; callbacks follow the same order as
     * the other getters.
     */
    @Override
    public void getDisciplines(final IDataHandler<List<RioDiscipline>> handler, final boolean updateData) {
        mLog.d("getDisciplines");
        final DataHandlerProxy<List<RioDiscipline>> handlerProxy = new DataHandlerProxy<List<RioDiscipline>>(handler);
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getDisciplinesSync(handlerProxy, updateData);
            }
        });
    }

    /**
     * updateData is reused as a success flag: it is set to false on failure so that the stored
     * list is reported as LOCAL_DB.
     */
    private void getDisciplinesSync(final DataHandlerProxy<List<RioDiscipline>> pHandlerProxy, boolean updateData) {
        if (updateData) {
            try {
                final List<RioDiscipline> disciplineList = mDataProvider.downloadDiscipline();
                updateDisciplinesInDb(disciplineList);
            } catch (final Exception ex) {
                updateData = false;
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        pHandlerProxy.onError(ex, Source.WEB_SERVICE);
                    }
                });
            }
        }
        final List<RioDiscipline> disciplines = getDisciplinesFromDb();
        final Source source = updateData ? Source.WEB_SERVICE : Source.LOCAL_DB;
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                pHandlerProxy.onData(disciplines, source);
            }
        });
    }

    /**
     * A null or empty list leaves the stored disciplines as they are, so an empty download never
     * wipes them. Invalid entries are removed from the caller's own list, which is then sorted in
     * place before it replaces the stored contents.
     */
    private void updateDisciplinesInDb(List<RioDiscipline> pDisciplineList) {
        if (pDisciplineList != null) {
            if (pDisciplineList.size() != 0) {
                IValidator<RioDiscipline> validator = ValidatorBuilder.getValidator(RioDiscipline.class);
                Iterator<RioDiscipline> iterator = pDisciplineList.iterator();
                while (iterator.hasNext()) {
                    RioDiscipline next = iterator.next();
                    if (!validator.isValid(next)) {
                        mLog.d("invalid discipline (" + next + ")");
                        iterator.remove();
                    }
                }
                Collections.sort(pDisciplineList);
                synchronized (mDisciplineList.getLock()) {
                    mDisciplineList.get().clear();
                    mDisciplineList.get().addAll(pDisciplineList);
                    mDisciplineList.save();
                }
            }
        }
    }

    /**
     * Returns a copy so callers can iterate it outside the lock.
     */
    private List<RioDiscipline> getDisciplinesFromDb() {
        synchronized (mDisciplineList.getLock()) {
            return new ArrayList<>(mDisciplineList.get());
        }
    }

    // reads the bundled disciplines list from the assets JSON file
    private List<RioDiscipline> prefetchDisciplines(Context pContext) {
        // Stays null when opening or parsing fails; callers must handle a null result.
        List<RioDiscipline> list = null;
        InputStream open = null;
        try {
            open = pContext.getAssets().open("rio_2016_disciplines.json");
            InputStreamReader isr = new InputStreamReader(open);

            Type type = new TypeToken<List<RioDiscipline>>() {
            }.getType();
            // Gson also returns null here when the asset is empty.
            list = new Gson().fromJson(isr, type);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * A null discipline removes the key, so getSelectedRioDisciplineId then reports -1; apply()
     * writes asynchronously.
     */
    @Override
    public void setSelectedRioDisciplineId(RioDiscipline pDiscipline) {
        if (pDiscipline == null) {
            mSharedPreferences.edit().remove(KEY_CHOSEN_RIO_DISCIPLINE).apply();
        } else {
            mSharedPreferences.edit().putLong(KEY_CHOSEN_RIO_DISCIPLINE, pDiscipline.getId()).apply();
        }
    }

    @Override
    public long getSelectedRioDisciplineId() {
        // -1 means no discipline is selected.
        return mSharedPreferences.getLong(KEY_CHOSEN_RIO_DISCIPLINE, -1);
    }

    /**
     * Returns a copy taken under the lock.
     */
    @Override
    public List<Long> getChosenDisciplines() {
        synchronized (mChosenDisciplineList.getLock()) {
            return new ArrayList<>(mChosenDisciplineList.get());
        }
    }

    /**
     * Replaces the whole stored list. pListToSet must not be null, because addAll throws on null.
     */
    @Override
    public void updateChosenDisciplines(List<Long> pListToSet) {
        synchronized (mChosenDisciplineList.getLock()) {
            mChosenDisciplineList.get().clear();
            mChosenDisciplineList.get().addAll(pListToSet);
            mChosenDisciplineList.save();
        }
    }
}
