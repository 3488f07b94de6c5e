/*
 * Forwards one fixed setting name and value to the scan service through ServiceBridge when a
 * result arrives, whether or not it reports success.
 */
package com.dorratra.beaconsdk;

import android.content.Context;

final class PreferenceSetter implements BooleanCallback {

    final Context context;
    final String name;
    final Object value;

    PreferenceSetter(Context context, String name, Object value) {
        this.context = context;
        this.name = name;
        this.value = value;
    }

    @Override
    public void onResult(boolean success) {
        ServiceBridge.sendSetting(this.context, this.name, this.value);
    }
}
