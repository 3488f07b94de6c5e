package com.dorratra.beaconsdk;

/**
 * Called with a scan result and null, or with null and the exception.
 */
public interface BeaconUpdateCallback
{
    
    /**
     * On result.
     *
     * @param scanResult the scan result
     * @param ex the ex
     */
    void onResult(ScanResultHolder scanResult, Exception ex);
    
}
