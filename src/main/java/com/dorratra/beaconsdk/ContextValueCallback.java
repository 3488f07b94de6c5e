/*
 * BooleanCallback that ignores its result and passes the stored key and value to
 * ServiceBridge.sendSetting, along with the stored context.
 */
package com.dorratra.beaconsdk;

import android.content.Context;

final class ContextValueCallback
  implements BooleanCallback {
  final Context context;
  final String key;
  final Object value;

  ContextValueCallback(
    Context context,
    String key,
    Object value
  ) {
    this.context = context;
    this.key = key;
    this.value = value;
  }

  @Override
  public void onResult(boolean result) {
    ServiceBridge.sendSetting(
      this.context,
      this.key,
      this.value
    );
  }
}
