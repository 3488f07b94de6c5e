/*
 * Sets a snackbar's action label, listener and text colour without showing it. A null listener
 * becomes a no-op one, because the support library hides the action when its listener is null.
 */
package pl.wp.sport.util;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.View.OnClickListener;

public final class SnackbarHelper {
    public static final OnClickListener NO_OP_LISTENER = new OnClickListener() {
        @Override
        public void onClick(View v) { }
    };

    public static void showSnackbar(Snackbar snackbar, String actionTitle, OnClickListener listener) {
        if (listener==null) {
            listener = NO_OP_LISTENER;
        }
        snackbar.setAction(actionTitle, listener);
        snackbar.setActionTextColor(0xFF5F83E8);
    }
}
