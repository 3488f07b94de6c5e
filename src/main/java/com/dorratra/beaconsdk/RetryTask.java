/*
 * BeaconUpdater posts this after a failed update to force a refresh.
 */
package com.dorratra.beaconsdk;

class RetryTask implements Runnable {
  final BeaconUpdater updater;

  RetryTask(BeaconUpdater updater) {
    this.updater = updater;
  }

  @Override
  public void run() {
    updater.refreshBeacons(true);
  }
}
