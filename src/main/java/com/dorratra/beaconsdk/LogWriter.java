/*
 * Destination for BeaconLog entries, with or without an attached throwable.
 */
package com.dorratra.beaconsdk;

interface LogWriter {

    public void write(int level, String tag, String message);

    public void writeWithThrowable(int level, String tag, String message, Throwable throwable);

}
