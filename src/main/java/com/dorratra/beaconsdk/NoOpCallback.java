/*
 * Empty callback NotificationAction uses when none is supplied, avoiding null checks.
 */
package com.dorratra.beaconsdk;

class NoOpCallback implements ActionCallback {
    final NotificationAction action;

    NoOpCallback(NotificationAction action) {
        this.action = action;
    }

    @Override
    public void onComplete() { }
}
