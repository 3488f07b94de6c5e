/*
 * Sets up a Looper on the running thread and updates the owner's monitor state. STOP becomes RUN
 * with a fresh empty beacon list, and FORCE_STOP becomes STOP. The thread then blocks in
 * Looper.loop().
 */
package com.dorratra.beaconsdk;

import android.os.Looper;

import java.util.ArrayList;

class MonitorStarter implements Runnable
{
    final BeaconManager owner;

    MonitorStarter(BeaconManager parent) {
        owner = parent;
    }

    @Override
    public void run() {
        // Looper.prepare() throws if the thread already has a Looper, so this must run on a thread
        // that has none.
        Looper.prepare();

        BeaconLog.logInfo("Start monitoring beacons.");

        if (owner.state.equals(MonitorState.STOP)) {
            BeaconLog.logInfo("DorratraCheck State Stop");

            if (owner.state == MonitorState.FORCE_STOP) {
                owner.state = MonitorState.STOP;
                BeaconLog.logInfo("DorratraCheck force stop");
            } else {
                owner.beacons = new ArrayList<>();
                owner.state = MonitorState.RUN;
                BeaconLog.logInfo("DorratraCheck State Run");
            }
        } else if (owner.state == MonitorState.FORCE_STOP) {
            owner.state = MonitorState.STOP;
            BeaconLog.logInfo("DorratraCheck force stop");

        }
        // loop() does not return until the looper quits, so code placed after it would not run.
        Looper.loop();
    }
}
