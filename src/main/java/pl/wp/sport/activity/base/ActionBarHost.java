package pl.wp.sport.activity.base;

/**
 * A host whose list pages hide and show its action bar and header while the list scrolls.
 */
public interface ActionBarHost {
    void showActionBar();

    void hideActionBar();

    void showHeader();

    void hideHeader();
}
