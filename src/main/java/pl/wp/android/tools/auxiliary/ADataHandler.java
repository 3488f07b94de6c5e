/*
 * Callback base for background data requests: onData runs on the worker thread, while onDataUi and
 * onErrorUi are posted to the handler thread, each tagged with the request id.
 */
package pl.wp.android.tools.auxiliary;

public abstract class ADataHandler<T> {
    protected static final XdLog Log=XdLog.getInstance("DataHandler");

    public void onData(long pId, T pData, boolean pUpdatedFromWs) {};

    public abstract void onDataUi(long pId, T pData, boolean pUpdatedFromWs);

    /**
     * Default handler only prints the stack trace and logs the info text. Override it to react to
     * failures.
     */
    public void onErrorUi(long pId, String pInfo, Exception pE) {
        if (pE != null) {
            pE.printStackTrace();
        }
        Log.e("Default error handler: " + pInfo);
    }
}
