package pl.wp.android.gwpupdatechecker;

/**
 * Receives, on the checker's thread, the status fetched from the update endpoint.
 */
interface IHandlerData {
    void onDataHandler(UpdateStatus pUpdateStatus);
}
