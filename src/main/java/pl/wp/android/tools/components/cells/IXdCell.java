package pl.wp.android.tools.components.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.wp.android.tools.components.IRefreshable;

/**
 * This is single cell for listing.
 *
 * @see pl.wp.android.tools.components.cells.ACell
 */
public interface IXdCell {
    /**
     * Inflates the cell layout and fills it with data from the model.
     *
     * @param layoutInflater
     *            inflater used to create the view
     * @param refresh
     *            passed to cell elements
     * @param parent
     *            parent used when inflating the view
     *
     * @return the created view
     */
    View getView(LayoutInflater layoutInflater,
            IRefreshable refresh, ViewGroup parent);

    /**
     * Should be fast. Completely update view with data from model.
     *
     * @param view
     *            previous returned view
     * @return view which was passed by
     */
    View updateView(View view, LayoutInflater layoutInflater, IRefreshable refresh);

    /**
     * Layout id identifies row type.
     *
     * @return layout which is rendered by this cell
     */
    int getLayoutId();

    /**
     * Updates the given view with data from the model.
     *
     * @param convertView
     */
    void updateViewAndData(View convertView);

    /**
     * The return type is ACell, so any implementation must return an ACell for chaining.
     */
    ACell setTag(Object tag);

    Object getTag();
}
