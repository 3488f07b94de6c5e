package pl.wp.sport.views;

import android.view.View;

/**
 * Implemented by the activities that host fragments showing snackbars (FragmentBase,
 * AutoRefreshFragmentList and FragmentArticle require it of their host).
 */
public interface SnackbarProvider {
    void showSnackbar(String message);

    /**
     * The snackbar stays until hidden or until its action is tapped.
     */
    void showSnackbarIndefinitelyWithAction(String message, String actionLabel);

    void hideSnackbar();

    /**
     * The view the snackbars attach to.
     */
    View getSnackbarView();
}
