/*
 * Base for managers that run SafeTask jobs on an executor and deliver their results or errors to
 * the thread that created the manager, through mHandler. Each task takes a process-wide id when it
 * is constructed. start returns that id, and every callback carries it, so callers can match
 * replies to requests.
 */
package pl.wp.android.tools.auxiliary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DataManagerBase {
    protected XdLog Log=XdLog.getInstance(this);
    protected final Context mContext;
    protected final SharedPreferences mSharedPreferences;
    protected ExecutorService mExecutorService;
    protected Handler mHandler;

    /**
     * Shared by all managers, so ids are unique across the process. They start at 0 and increase
     * by one per task.
     */
    private static AtomicLong sAtomicLongId = new AtomicLong(0);

    public DataManagerBase(Context pContext) {
        mContext = pContext;
        mExecutorService = Executors.newFixedThreadPool(4);
        // The preferences file is named after the runtime subclass's simple name, so each manager
        // subclass gets its own store.
        mSharedPreferences = mContext.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);
        // A no-argument Handler binds to the calling thread's Looper, so the manager must be
        // constructed on a thread that has one, usually the UI thread.
        mHandler = new Handler();
    }

    public DataManagerBase(Context pContext, ExecutorService pExec) {
        // Shares the caller's executor instead of creating a fixed pool of four threads.
        mContext = pContext;
        mExecutorService = pExec;
        mSharedPreferences = mContext.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);
        mHandler = new Handler();
    }

    protected abstract class SafeTask<T> implements Runnable {
        private final ADataHandler mDataHandler;
        private final String mInfo;
        private final long mId;

        public SafeTask(String pInfo, ADataHandler<T> pDataHandler) {
            mInfo = pInfo;
            mDataHandler=pDataHandler;
            mId = sAtomicLongId.getAndIncrement();
        }

        public abstract void run(long id) throws Exception;

        /**
         * onData runs synchronously on the worker thread before onDataUi is queued. With a null
         * handler the result is dropped.
         */
        protected void postResult(final T pResult, final boolean pUpdatedFromWs) {
            if (mDataHandler != null) {
                mDataHandler.onData(mId, pResult, pUpdatedFromWs);
                mHandler.post(new Runnable() {
                    public void run() {
                        mDataHandler.onDataUi(mId, pResult, pUpdatedFromWs);
                    }
                });
            }
        }

        protected void postError(final Exception pErrorException) {
            if (mDataHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mDataHandler.onErrorUi(mId, mInfo, pErrorException);
                    }
                });
            }
        }

        /**
         * Any Exception from run(long) becomes an onErrorUi call. An OutOfMemoryError is turned
         * into an Exception whose message is "OutOfMemoryError". Other Errors propagate to the
         * executor.
         */
        @Override
        public void run() {
            try {
                run(mId);
            } catch (Exception e) {
                postError(e);
            } catch(OutOfMemoryError ofe){
                System.gc();
                if (mDataHandler != null) {
                    postError(new Exception("OutOfMemoryError"));
                }
            }
        }

        /**
         * The returned id is fixed at construction, so calling start does not change it.
         */
        public long start() {
            mExecutorService.execute(this);
            return mId;
        }
    }
}
