/*
 * Runnable that closes the host ad unless pageNavigated is set, as entering a fullscreen custom
 * view does.
 */
package com.dorratra.beaconsdk;

class AutoDismissTask implements Runnable {
  final SplashAd host;

  AutoDismissTask(
    SplashAd host
  ) {
    this.host = host;
  }

  @Override
  public void run() {
    if (!this.host.pageNavigated) {
      this.host.close();
    }
  }
}
