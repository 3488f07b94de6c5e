/*
 * Callback that reports the outcome of an operation as one boolean.
 */
package com.dorratra.beaconsdk;

public interface BooleanCallback {
    
    void onResult(boolean success);
}
