package pl.wp.android.gwpupdatechecker;

/**
 * Told by {@link GWPUpdateChecker#checkForUpdate(UpdateListener)} when a newer version is published.
 */
public interface UpdateListener {
    void onCheckForUpdate(UpdateStatus pUpdateStatus, UpdateAction pUpdateAction);
}
