/*
 * Sets a click listener on an ImageButton in a cell, by default the view with id
 * R.id.cell_imagebutton.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;
import android.widget.ImageButton;

import pl.wp.android.tools.R;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * CellElement which handles onClick.
 */
public class CellElementImageButton extends ACellElement {
    private final View.OnClickListener mOnClickListener;

    public CellElementImageButton(int id, View.OnClickListener listener) {
        super(id);

        mOnClickListener = listener;
    }

    public CellElementImageButton(View.OnClickListener listener) {
        super(R.id.cell_imagebutton);

        mOnClickListener = listener;
    }

    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        ImageButton ib = null;
        
        try {
            // The cast requires an ImageButton: any other view at this id is reported as an
            // invalid element and left untouched.
            ib = (ImageButton) getViewFromViewHolder(view, vh, mElementId);
        }
        catch (ClassCastException e) {
            Log.e(TAG, "Invalid element type! "
                    + "ImageButton expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        // A layout without this id is reported and null is returned, so visibility and content
        // description are not applied.
        if (ib == null) {
            Log.e(TAG, "Missing element! "
                    + "ImageButton expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        // The listener is set on every update, null included, so a reused button never keeps an
        // earlier cell's listener.
        ib.setOnClickListener(mOnClickListener);

        return ib;
    }
}
