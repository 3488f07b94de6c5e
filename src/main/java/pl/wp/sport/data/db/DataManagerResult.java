/*
 * Caches sports results in four persistent stores and refreshes each from a download provider on
 * request: an events list, a queues list per league, result lists per league and id, and tables
 * per league and group. Each public getter hands its work to the executor. If an update is
 * requested, it downloads, writes the result into the matching store under that store's lock, then
 * reads the store back and posts the data to the caller on the main handler. A failed download
 * posts an error first and still delivers whatever the store already holds, marked as local data.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import pl.wp.android.tools.database.nosqlsimpleserial.DbArrayList;
import pl.wp.android.tools.database.nosqlsimpleserial.DbHashMap;
import pl.wp.sport.data.handler.DataHandlerProxy;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.EnumLeague;
import pl.wp.sport.data.model.ResultUniversal;
import pl.wp.sport.data.model.queue.QueuesList;
import pl.wp.sport.data.model.results.Table;
import pl.wp.sport.data.provider.DataProviderResult;
import pl.wp.sport.data.provider.IDataProviderResult;

public class DataManagerResult extends ADataManager implements IDataManagerResult {

    /**
     * Joined with each field-specific suffix below to form the name handed to that store's
     * constructor.
     */
    private static final String DB_PREFIX = "DMR_";

    private final DbArrayList<ResultUniversal> mEventDbArrayList;
    private final DbHashMap<EnumLeague, QueuesList> mQueuesListDbHashMap;
    /**
     * Two-level map: league to (id to result list). The whole inner map for a league is put and
     * saved each time one id changes.
     */
    private final DbHashMap<EnumLeague, HashMap<Integer, List<ResultUniversal>>> mResultSoccerDbHashMap;
    /**
     * Keyed by the string from getTableKey, so league and group together select one table.
     */
    private final DbHashMap<String, Table> mTableDbHashMap;
    private final IDataProviderResult mDataProviderResult;

    public DataManagerResult(Context context, Executor pExecutor, Handler pHandlerMain) {
        super(context, pExecutor, pHandlerMain);
        mEventDbArrayList = new DbArrayList<>(context, DB_PREFIX + "mEventDbArrayList1");
        mQueuesListDbHashMap = new DbHashMap<>(context, DB_PREFIX + "mQueuesListDbHashMap1");
        mResultSoccerDbHashMap = new DbHashMap<>(context, DB_PREFIX + "mResultSoccerDbHashMap1");
        mTableDbHashMap = new DbHashMap<>(context, DB_PREFIX + "mTableDbHashMap1");
        mDataProviderResult = new DataProviderResult(context);
    }

    // asynchronic requests
    @Override
    public void getEventsList(final IDataHandler<List<ResultUniversal>> pHandler, final boolean pUpdateData) {
        mLog.d("getEventsList " + pUpdateData);
        // The proxy wraps the caller's handler, and every callback below, error or data, goes
        // through it.
        final DataHandlerProxy<List<ResultUniversal>> handlerProxy = new DataHandlerProxy<>(pHandler);
        // The download and the store access run on the executor. Only the callbacks are posted to
        // the main handler.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean isError = false;
                if (pUpdateData) {
                    try {
                        List<ResultUniversal> data = mDataProviderResult.downloadEventList();
                        updateEvents(data);
                    } catch (final Exception pE) {
                        // The error is only posted here, and execution falls through to the local
                        // read. A failed update therefore yields onError followed by onData.
                        isError = true;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                handlerProxy.onError(pE, IDataHandler.Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                // WEB_SERVICE is reported only when an update was requested and succeeded. For
                // example, pUpdateData true with a throwing download gives LOCAL_DB, and
                // pUpdateData false always gives LOCAL_DB.
                final IDataHandler.Source source = pUpdateData && !isError ? IDataHandler.Source.WEB_SERVICE : IDataHandler.Source.LOCAL_DB;
                // The data is read back from the store even after a successful download, so the
                // caller gets a copy of what was saved rather than the downloaded list itself.
                final List<ResultUniversal> data = getEvents();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(data, source);
                    }
                });
            }
        });
    }

    /**
     * Follows the same download, store, read-back and post sequence as getEventsList. Because the
     * stored value is fetched with a plain map lookup, onData may receive null for a league that
     * was never stored.
     */
    @Override
    public void getQueuesList(final EnumLeague pLeague, final IDataHandler<QueuesList> pHandler, final boolean pUpdateData) {
        mLog.d("getQueuesList " + pLeague + "," + pUpdateData);
        final DataHandlerProxy<QueuesList> handlerProxy = new DataHandlerProxy<>(pHandler);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean isError = false;
                if (pUpdateData) {
                    try {
                        QueuesList data = mDataProviderResult.downloadQueuesList(pLeague);
                        updateQueuesList(pLeague, data);
                    } catch (final Exception pE) {
                        isError = true;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                handlerProxy.onError(pE, IDataHandler.Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final IDataHandler.Source source = pUpdateData && !isError ? IDataHandler.Source.WEB_SERVICE : IDataHandler.Source.LOCAL_DB;
                // Null when no queues list has been stored for this league, including after a
                // failed first download.
                final QueuesList data = getQueuesList(pLeague);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(data, source);
                    }
                });
            }
        });
    }

    /**
     * Follows the same sequence for one league and id. Unlike the other getters, an absent entry
     * is delivered as an empty list, never as null.
     */
    @Override
    public void getQueue(final EnumLeague pLeague, final int pId, final IDataHandler<List<ResultUniversal>> pHandler, final boolean pUpdateData) {
        mLog.d("getQueuesList " + pLeague + "," + pId + "," + pUpdateData);
        final DataHandlerProxy<List<ResultUniversal>> handlerProxy = new DataHandlerProxy<>(pHandler);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean isError = false;
                if (pUpdateData) {
                    try {
                        List<ResultUniversal> data = mDataProviderResult.downloadResultsList(pLeague, pId);
                        updateResultsUniversal(pLeague, pId, data);
                    } catch (final Exception pE) {
                        isError = true;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                handlerProxy.onError(pE, IDataHandler.Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final IDataHandler.Source source = pUpdateData && !isError ? IDataHandler.Source.WEB_SERVICE : IDataHandler.Source.LOCAL_DB;
                final List<ResultUniversal> data = getResultsUniversal(pLeague, pId);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(data, source);
                    }
                });
            }
        });
    }

    /**
     * Follows the same sequence for one league and group, using the combined key from getTableKey.
     * onData may receive null if no table exists for that key.
     */
    @Override
    public void getTable(final EnumLeague pLeague, final Table.EnumGroup pGroup, final IDataHandler<Table> pHandler, final boolean pUpdateData) {
        mLog.d("getTable " + pLeague + "," + pGroup + "," + pUpdateData);
        final DataHandlerProxy<Table> handlerProxy = new DataHandlerProxy<>(pHandler);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean isError = false;
                if (pUpdateData) {
                    try {
                        Table data = mDataProviderResult.downloadTable(pLeague, pGroup);
                        updateTable(pLeague, pGroup, data);
                    } catch (final Exception pE) {
                        isError = true;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                handlerProxy.onError(pE, IDataHandler.Source.WEB_SERVICE);
                            }
                        });
                    }
                }
                final IDataHandler.Source source = pUpdateData && !isError ? IDataHandler.Source.WEB_SERVICE : IDataHandler.Source.LOCAL_DB;
                final Table data = getTable(pLeague, pGroup);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handlerProxy.onData(data, source);
                    }
                });
            }
        });
    }

    // private rotines
    //// events
    private List<ResultUniversal> getEvents() {
        mLog.d("getEvents (private)");
        List<ResultUniversal> events = new ArrayList<>();
        // The copy is taken under the store's lock so the returned list can be iterated freely
        // while another thread replaces the stored contents.
        synchronized (mEventDbArrayList.getLock()) {
            events.addAll(mEventDbArrayList.get());
        }
        return events;
    }

    private void updateEvents(List<ResultUniversal> pEvents) {
        mLog.d("updateEvents (private)");
        synchronized (mEventDbArrayList.getLock()) {
            // Clearing and refilling happen inside one lock, so getEvents never observes the
            // emptied intermediate state. The events list is fully replaced, not merged.
            mEventDbArrayList.get().clear();
            mEventDbArrayList.get().addAll(pEvents);
            mEventDbArrayList.save();
        }
    }

    //// queues list
    private QueuesList getQueuesList(EnumLeague pLeague) {
        mLog.d("getQueuesList (private) " + pLeague);
        synchronized (mQueuesListDbHashMap.getLock()) {
            // Returns the stored object itself, not a copy, and null for an unknown league.
            return mQueuesListDbHashMap.get().get(pLeague);
        }
    }

    private void updateQueuesList(EnumLeague pLeague, QueuesList pQueuesList) {
        mLog.d("updateQueuesList (private) " + pLeague);
        synchronized (mQueuesListDbHashMap.getLock()) {
            // Replaces any earlier queues list for this league and persists the map.
            mQueuesListDbHashMap.putAndSave(pLeague, pQueuesList);
        }
    }

    private List<ResultUniversal> getResultsUniversal(EnumLeague pLeague, int pId) {
        mLog.d("getQueue (private) " + pLeague + "," + pId);
        List<ResultUniversal> queue = new ArrayList<>();
        synchronized (mResultSoccerDbHashMap.getLock()) {
            // A missing league or a missing id both leave the result as an empty list.
            HashMap<Integer, List<ResultUniversal>> leagueMap = mResultSoccerDbHashMap.get().get(pLeague);
            if (leagueMap != null) {
                List<ResultUniversal> queueList = leagueMap.get(pId);
                if (queueList != null) {
                    queue.addAll(queueList);
                }
            }
        }
        return queue;
    }

    private void updateResultsUniversal(EnumLeague pLeague, int pId, List<ResultUniversal> pQueue) {
        mLog.d("updateResultsUniversal (private) " + pLeague + "," + pId);
        synchronized (mResultSoccerDbHashMap.getLock()) {
            HashMap<Integer, List<ResultUniversal>> leagueMap = mResultSoccerDbHashMap.get().get(pLeague);
            // The first update for a league creates its inner map. Later updates modify the
            // existing inner map in place and save it again, which keeps other ids. For example, a
            // league holding id 1 that is updated with id 2 ends up holding ids 1 and 2.
            if (leagueMap == null) {
                leagueMap = new HashMap<>();
            }
            // The list is stored as given, replacing any earlier list for this id.
            leagueMap.put(pId, pQueue);
            mResultSoccerDbHashMap.putAndSave(pLeague, leagueMap);
        }
    }

    private Table getTable(EnumLeague pLeague, Table.EnumGroup pGroup) {
        mLog.d("getTable (private) " + pLeague + "," + pGroup);
        synchronized (mTableDbHashMap.getLock()) {
            // The key is built the same way in updateTable, so reads and writes address the same
            // entry.
            String key = getTableKey(pLeague, pGroup);
            return mTableDbHashMap.get().get(key);
        }
    }

    private void updateTable(EnumLeague pLeague, Table.EnumGroup pGroup, Table pTable) {
        mLog.d("updateTable " + pLeague + "," + pGroup);
        synchronized (mTableDbHashMap.getLock()) {
            String key = getTableKey(pLeague, pGroup);
            // Replaces any earlier table stored under this league and group key, then persists the
            // map.
            mTableDbHashMap.putAndSave(key, pTable);
        }
    }

    private String getTableKey(EnumLeague pLeague, Table.EnumGroup pGroup) {
        // A null league or null group is replaced by a fixed placeholder word, and the two parts
        // are concatenated with no separator. For example, both null give "leaguegroup", and a
        // null group after a league named X gives "Xgroup".
        return (pLeague == null ? "league" : pLeague.name()) + (pGroup == null ? "group" : pGroup.name());
    }

}
