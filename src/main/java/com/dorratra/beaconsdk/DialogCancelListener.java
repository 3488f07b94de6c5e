/*
 * When the loading dialog is cancelled, sends a made-up Back key release to the ad dialog, so its
 * BackKeyListener handles it like a real Back press.
 */
package com.dorratra.beaconsdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final SplashAd owner;

    DialogCancelListener(SplashAd parent) {
        owner = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (owner.dialog != null) {
            owner.dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        }
    }
}
