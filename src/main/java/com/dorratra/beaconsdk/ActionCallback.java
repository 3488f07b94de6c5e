/*
 * Completion hook that notification actions call when they finish or fail.
 */
package com.dorratra.beaconsdk;

public interface ActionCallback {
    void onComplete();
}
