/*
 * Sets the progress of a ProgressBar in a cell, by default the one with id R.id.cell_progressbar.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;
import android.widget.ProgressBar;

import pl.wp.android.tools.R;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * CellElement which sets the progress of a ProgressBar.
 */
public class CellElementProgress extends ACellElement {
    private int mValue;

    public CellElementProgress(int value) {
        super(R.id.cell_progressbar);

        mValue = value;
    }

    public CellElementProgress(int elementId, int value) {
        super(elementId);

        mValue = value;
    }

    /**
     * Changes only the stored value; the bar shows it on the next update of the cell's view.
     */
    public void updateValue(int value) {
        mValue = value;
    }

    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        ProgressBar retView = null;

        try {
            // A view of another type at this id raises ClassCastException, which is reported and
            // turned into a null result.
            retView = (ProgressBar) getViewFromViewHolder(view, vh, mElementId);
        }
        catch (ClassCastException e) {
            Log.e(TAG, "Invalid element type! "
                    + "ProgressBar expected for element R.id.=" + Integer.toHexString(mElementId));
            return null;
        }

        if (retView == null) {
            Log.e(TAG, "Missing element! "
                    + "ProgressBar expected for element R.id.=" + Integer.toHexString(mElementId));
            return null;
        }

        // ProgressBar clamps the value to its range, so 150 on a bar with a max of 100 shows a
        // full bar.
        retView.setProgress(mValue);

        return retView;
    }
}
