/*
 * Connects splash-ad loading to a notification action: a ready ad is shown at once, while a load
 * error is logged and ends the action through its callback.
 */
package com.dorratra.beaconsdk;

class ActionLoadListener implements AdEventListener {
    final NotificationAction action;

    ActionLoadListener(NotificationAction action) {
        this.action = action;
    }

    @Override
    public void onAdReady(SplashAd loader) {
        loader.show();
    }

    @Override
    public void onAdResult(SplashAd loader, AdLoadError failResult) {
        BeaconLog.logWarning("on load request error: " + failResult);
        action.callback.onComplete();
    }
}
