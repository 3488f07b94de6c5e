package com.dorratra.beaconsdk;

/**
 * Scan listener
 */
public interface ScanListener {

    /**
     * Called when the beacon scanner has finished.
     */
    void onFinished();
}
