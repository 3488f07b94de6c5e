package com.dorratra.beaconsdk;

/**
 * Called with an action and null, or with null and the exception.
 */
public interface BeaconActionCallback
{

    /**
     * On result.
     * 
     * @param action
     *            the action
     * @param ex
     *            the ex
     */
    void onResult(NotificationAction action, Exception ex);

}
