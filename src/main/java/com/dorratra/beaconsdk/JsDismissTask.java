/*
 * Main-thread task that closes the host ad after page script sends the none action.
 */
package com.dorratra.beaconsdk;

class JsDismissTask
  implements Runnable {
  final JsBridge bridge;

  JsDismissTask(
    JsBridge bridge
  ) {
    this.bridge = bridge;
  }

  @Override
  public void run() {
    this.bridge.host.close();
  }
}
