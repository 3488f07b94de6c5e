/*
 * Attaches a click listener to any view of a cell, found by its id.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * CellElement which handles onClick.
 */
public class CellElementClickable extends ACellElement {
    private final View.OnClickListener mOnClickListener;

    public CellElementClickable(int id, View.OnClickListener listener) {
        super(id);

        mOnClickListener = listener;
    }

    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        View v = null;

        try {
            v = getViewFromViewHolder(view, vh, mElementId);
        }
        catch (ClassCastException e) {
            Log.e(TAG, "Invalid element type! "
                    + "View expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        // A missing view is reported and null is returned, so updateViewEx leaves visibility and
        // content description alone.
        if (v == null) {
            Log.e(TAG, "Missing element! "
                    + "View expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        // The listener is set on every update, null included, so a recycled view does not keep the
        // listener of the cell it showed before.
        v.setOnClickListener(mOnClickListener);

        return v;
    }
}
