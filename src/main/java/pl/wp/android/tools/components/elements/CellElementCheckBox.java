/*
 * Binds a checked state, clickability and a change listener to a CompoundButton in a cell. The
 * element keeps its own mIsChecked: updateView pushes it to the button, and the button's listener
 * writes changes back. This way a recycled row shows the state of the cell it now displays.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;
import android.widget.CompoundButton;

import pl.wp.android.tools.R;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 *
 * Checkbox CellElement which handles checkbox action.
 *
 * cell.addElements(
 * new CellElementCheckBox(mOnCheckedInsertListener, true))
 *
 */
public class CellElementCheckBox extends ACellElement {
    private final CompoundButton.OnCheckedChangeListener mListener;
    private boolean mIsChecked;
    private boolean mClickable = true;

    public CellElementCheckBox(
            int id,
            CompoundButton.OnCheckedChangeListener listener,
            boolean isChecked) {

        super(id);

        mListener = listener;
        mIsChecked = isChecked;
    }

    public CellElementCheckBox(
            CompoundButton.OnCheckedChangeListener listener,
            boolean isChecked) {

        // Uses the library's default checkbox id, R.id.cell_checkbox.
        super(R.id.cell_checkbox);

        mListener = listener;
        mIsChecked = isChecked;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public CellElementCheckBox setVisible(boolean show) {
        // Hiding uses INVISIBLE, not GONE, so the button keeps its space in the layout.
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public CellElementCheckBox setClickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }

    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        CompoundButton cb = null;

        try {
            cb = (CompoundButton) getViewFromViewHolder(view, vh, mElementId);
        }
        catch (ClassCastException e) {
            Log.e(TAG, "Invalid element type! "
                    + "CompoundButton expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        if (cb == null) {
            Log.e(TAG, "Missing element! "
                    + "CheckBox expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        // Clickability is set on each update, so a row reused from a non-clickable cell is reset.
        cb.setClickable(mClickable);

        // The listener is cleared before setChecked. Otherwise, setting the state on a recycled
        // button would fire the previous cell's listener and write into another element's state.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(mIsChecked);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored before the caller's listener runs, so isChecked already
                // returns it inside that listener.
                mIsChecked = isChecked;
                if (mListener != null) {
                    mListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        return cb;
    }
}
