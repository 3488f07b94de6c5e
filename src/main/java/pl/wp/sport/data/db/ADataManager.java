/*
 * Base for the data managers: it holds the application context, the executor that background work
 * is queued on and the handler that results are posted to. All three are fixed at construction and
 * reached by subclasses only through final getters. DataManagerLive queues work on getExecutor,
 * and DataManagerLiveSync posts callbacks through getHandler. The nested EnumEvent lists the event
 * keys handed to ManagerEvent.callUpdate.
 */
package pl.wp.sport.data.db;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

import pl.wp.android.tools.auxiliary.XdLog;

/**
 * Class handling database and provides interface to the database for upper layers using {@link Handler} mechanism.
 */
public abstract class ADataManager {

    /**
     * Logger tagged with the runtime subclass's simple name, so DataManagerLiveSync logs under its
     * own name rather than under ADataManager.
     */
    protected final XdLog mLog = XdLog.getInstance(this.getClass().getSimpleName());

    //-----------------------------------------------------------------------//
    //                               VARIABLES                               //
    //-----------------------------------------------------------------------//

    /* final state variables (multithreaded shared) */

    private final Context mContext;
    /**
     * Handler on whose Looper thread subclasses run result callbacks; which thread that is depends
     * on how the caller built it.
     */
    private final Handler mHandler;
    /**
     * Executor that the asynchronous subclass hands blocking work to; its threading and ordering
     * are whatever the caller supplied.
     */
    private final Executor mExecutor;

    //-----------------------------------------------------------------------//
    //                               CONSTRUCTOR                             //
    //-----------------------------------------------------------------------//

    public ADataManager(Context context, Executor executor, Handler handler) {
        // Keeps the application context rather than the one passed in, so a manager that outlives
        // an Activity does not hold on to that Activity; a null context fails here with
        // NullPointerException.
        mContext = context.getApplicationContext();
        mHandler = handler;
        mExecutor = executor;
    }

    //-----------------------------------------------------------------------//
    //                           PROTECTED METHODS                           //
    //-----------------------------------------------------------------------//

    protected final Context getContext() {
        return mContext;
    }

    protected final Executor getExecutor() {
        return mExecutor;
    }

    protected final Handler getHandler() {
        return mHandler;
    }

    //-----------------------------------------------------------------------//
    //                          STATIC INNER CLASSES                         //
    //-----------------------------------------------------------------------//

    public enum  EnumEvent {
        /**
         * Event keys passed to ManagerEvent.callUpdate; in the code shown, only
         * LIVE_NEW_FEED_FROM_WEB_SOCKET is raised, after a live or live blog feed is added.
         */
        CATEGORIES_FETCHED,
        CATEGORIES_UPDATED,
        MATERIALS_UPDATED,
        GALLERY_UPDATED,
        ARTICLE_UPDATED,
        CONNECTION_STATUS_CHANGED,
        LIVE_NEW_FEED_FROM_WEB_SOCKET,
        ALARM_CHANGED,
        LIVE_PIN_VALUE_UPDATED,
        LIVE_PINNED_UNPINNED,
        WEB_SOCKET_SERVICE_REGISTER_LISTENER,
        WEB_SOCKET_SERVICE_UNREGISTER_LISTENER
    }

}
