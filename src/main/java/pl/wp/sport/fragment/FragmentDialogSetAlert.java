/*
 * Shows a confirmation dialog without a title bar, with its text taken from the title given to
 * getInstance; accept dismisses and then calls the listener, and cancel only dismisses. The title
 * is stored both in a field and in the fragment arguments, so a copy that the framework recreates
 * with the empty constructor can still read it in onCreateView. The listener lives only in a field
 * and is not part of the arguments.
 */
package pl.wp.sport.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.wp.sport.R;

public class FragmentDialogSetAlert extends DialogFragment {
    /**
     * Key under which getInstance stores the title in the arguments Bundle and onCreateView reads
     * it back.
     */
    private static final String ARG_TITLE = "title";

    private String titleText;
    private IOnDialogSetAlertButtonsListener listener;

    private TextView title;


    public interface IOnDialogSetAlertButtonsListener {
        void onAccept();
    }

    public static DialogFragment getInstance(String title, IOnDialogSetAlertButtonsListener onDialogSetAlertButtonsListener) {
        FragmentDialogSetAlert f = new FragmentDialogSetAlert();
        f.titleText = title;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        f.setArguments(args);
        f.listener = onDialogSetAlertButtonsListener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dialog_set_alarm, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        title = (TextView) rootView.findViewById(R.id.fragment_dialog_set_alarm_title);
        // The field wins when getInstance has set it; only a recreated instance, whose field is
        // null, falls back to the arguments, and a missing key leaves the title null.
        if (titleText == null && getArguments() != null) {
            titleText = getArguments().getString(ARG_TITLE);
        }
        title.setText(titleText);

        Button accept = (Button) rootView.findViewById(R.id.fragment_dialog_set_alarm_accept);
        Button cancel = (Button) rootView.findViewById(R.id.fragment_dialog_set_alarm_cancel);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, then the listener is notified; without a listener,
                // accept is just a close.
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
