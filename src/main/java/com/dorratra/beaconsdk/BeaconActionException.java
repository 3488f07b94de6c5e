/*
 * Checked exception that carries the failing notification action and an ErrorCode; printStackTrace
 * first logs the code name and message as a warning, then prints the standard trace.
 */
package com.dorratra.beaconsdk;

public class BeaconActionException extends Exception {
    final NotificationAction action;
    private ErrorCode errorCode;

    protected BeaconActionException(NotificationAction action,ErrorCode code,String message,Throwable cause) {
        super(message,cause);
        this.action = action;
        this.errorCode = code;
    }

    @Override
    public void printStackTrace() {
        BeaconLog.logWarning("BeaconActionException: " + errorCode.name() + " stack trace\nMessage: " + this.getMessage());
        super.printStackTrace();
    }
}
