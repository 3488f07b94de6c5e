/*
 * Shows a confirmation dialog without a title bar, with accept and cancel buttons: accept
 * dismisses the dialog and then notifies the listener passed to getInstance, and cancel only
 * dismisses. The listener is held only in a plain field set by the factory, so an instance made
 * with the bare constructor has none and accept then just closes the dialog.
 */
package pl.wp.sport.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import pl.wp.sport.R;

public class FragmentDialogRemoveAlert extends DialogFragment {
    private IOnDialogSetAlertButtonsListener listener;

    public interface IOnDialogSetAlertButtonsListener {
        void onAccept();
    }

    public static DialogFragment getInstance(String title, IOnDialogSetAlertButtonsListener onDialogSetAlertButtonsListener) {
        FragmentDialogRemoveAlert f = new FragmentDialogRemoveAlert();
        f.listener = onDialogSetAlertButtonsListener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_remove_alarm, container, false);
        // The no-title feature has to be requested before the dialog's content view is set, and
        // DialogFragment sets it only after onCreateView returns, so this is the last point where
        // the request can be made.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button accept = (Button) rootView.findViewById(R.id.fragment_dialog_set_alarm_accept);
        Button cancel = (Button) rootView.findViewById(R.id.fragment_dialog_set_alarm_cancel);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs; with a null listener, accept
                // behaves exactly like cancel.
                dismiss();
                if (listener != null) {
                    listener.onAccept();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }
}
