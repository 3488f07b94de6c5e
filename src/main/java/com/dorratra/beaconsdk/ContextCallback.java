/*
 * BooleanCallback that ignores its result and asks ServiceBridge to change scan and rest times for
 * the stored context.
 */
package com.dorratra.beaconsdk;

import android.content.Context;

final class ContextCallback
  implements BooleanCallback{
  final Context context;

  ContextCallback(
    Context context
  ) {
    this.context = context;
  }

  @Override
  public void onResult(boolean result) {
    ServiceBridge.changeScanAndRestTimes(
      this.context
    );
  }
}
