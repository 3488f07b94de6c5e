/*
 * Base fragment that inflates the layout named by getLayoutId, hands the inflated view to
 * setupLogic, and then registers itself with ManagerEvent until its view is destroyed. Every
 * snackbar call is forwarded to the host activity, which is captured in onAttach and must
 * implement SnackbarProvider. mHandler is bound to the main looper, so post queues work on the UI
 * thread from any thread.
 */
package pl.wp.sport.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.views.SnackbarProvider;

public abstract class FragmentBase extends Fragment implements IManagerEventClient, SnackbarProvider{

    /**
     * The log tag is the simple name of the runtime subclass, not of FragmentBase.
     */
    protected final XdLog mLog = XdLog.getInstance(getClass().getSimpleName());
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only between onAttach and onDetach; it is null outside that window.
     */
    private SnackbarProvider mSnackbarProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);

        setupLogic(view);

        // Registration comes after setupLogic, so incoming events find the subclass views already
        // wired.
        ManagerEvent.getInstance().addClient(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, pairing with the addClient call in onCreateView.
        ManagerEvent.getInstance().removeReference(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach if the host cannot show snackbars, rather than failing later on the
        // first snackbar call.
        if (context instanceof SnackbarProvider)
            mSnackbarProvider = (SnackbarProvider) context;
        else
            throw new ClassCastException("Activity should implement SnackbarProvider interface");
    }

    @Override
    public void onDetach() {
        mSnackbarProvider = null;
        super.onDetach();
    }

    protected abstract int getLayoutId();
    protected abstract void setupLogic(View view);
    
    /**
     * Final so every subclass queues onto the same main-thread handler.
     */
    public final void post(Runnable action) {
        mHandler.post(action);
    }

    @Override
    public void showSnackbar(String message) {
        mSnackbarProvider.showSnackbar(message);
    }

    @Override
    public void showSnackbarIndefinitelyWithAction(String message, String actionLabel) {
        mSnackbarProvider.showSnackbarIndefinitelyWithAction(message, actionLabel);
    }

    @Override
    public void hideSnackbar() {
        mSnackbarProvider.hideSnackbar();
    }

    @Override
    public View getSnackbarView() {
        return mSnackbarProvider.getSnackbarView();
    }
}
