/*
 * Handles the OK button of a notification action's dialog: it closes the dialog, starts the
 * click-report thread with the action's click URL, then signals the action's callback.
 */
package com.dorratra.beaconsdk;

import android.content.DialogInterface;

class ActionDialogListener implements DialogInterface.OnClickListener {
    final NotificationAction action;

    ActionDialogListener(NotificationAction action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        String url = action.clickUrl;
        AppUtils.startClickCallThread(action.context, url);

        action.callback.onComplete();
    }
}
