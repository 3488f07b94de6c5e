/*
 * Main-thread task that leaves fullscreen by calling hideCustomView once the page's video ends.
 */
package com.dorratra.beaconsdk;

class JsVideoEndTask
  implements Runnable {
  final JsBridge bridge;

  JsVideoEndTask(
    JsBridge bridge
  ) {
    this.bridge = bridge;
  }

  @Override
  public void run() {
    this.bridge.host.hideCustomView();
  }
}
