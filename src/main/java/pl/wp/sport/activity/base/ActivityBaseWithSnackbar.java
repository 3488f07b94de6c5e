package pl.wp.sport.activity.base;

import android.support.design.widget.Snackbar;
import android.view.View;

import pl.wp.sport.util.SnackbarHelper;
import pl.wp.sport.views.SnackbarProvider;

/**
 * A screen whose fragments show snackbars. They attach to getSnackbarView(); one is shown at a
 * time.
 */
public abstract class ActivityBaseWithSnackbar extends ActivityBase implements SnackbarProvider {

    private Snackbar snackbar;

    @Override
    public abstract View getSnackbarView();

    @Override
    public void showSnackbar(String message) {
        show(Snackbar.make(getSnackbarView(), message, Snackbar.LENGTH_LONG));
    }

    @Override
    public void showSnackbarIndefinitelyWithAction(String message, String actionLabel) {
        Snackbar indefinite = Snackbar.make(getSnackbarView(), message, Snackbar.LENGTH_INDEFINITE);
        SnackbarHelper.showSnackbar(indefinite, actionLabel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSnackbarAction();
            }
        });
        show(indefinite);
    }

    @Override
    public void hideSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * The action of the indefinite snackbar was tapped.
     */
    public void onSnackbarAction() {
    }

    /**
     * A snackbar was dismissed for any reason but being replaced by the next one.
     */
    public void onSnackbarDismiss() {
    }

    /**
     * A shown snackbar is replaced by the next one (dismissed as consecutive).
     */
    private void show(Snackbar next) {
        snackbar = next;
        next.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar shown, int event) {
                if (snackbar == shown) {
                    snackbar = null;
                }
                if (event != DISMISS_EVENT_CONSECUTIVE) {
                    onSnackbarDismiss();
                }
            }
        });
        next.show();
    }
}
