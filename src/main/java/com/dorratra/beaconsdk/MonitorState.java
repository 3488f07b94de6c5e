package com.dorratra.beaconsdk;

/**
 * Enumeration of BeaconManager service states.
 */
@SuppressWarnings("unused")
public enum MonitorState
{
    /**
     * Beacon manager has stopped scanning
     */
    STOP,
    /**
     * Beacon manager is scanning beacons
     */
    RUN,
	/**
	 * Beacon manager scanning will be stopped
	 */
	FORCE_STOP
}
