package pl.wp.sport.activity.base;

/**
 * A host whose list pages hide and show its header (with the action bar) while the list is dragged.
 */
public interface ActionBarHost {
    void showHeader();

    void hideHeader();
}
