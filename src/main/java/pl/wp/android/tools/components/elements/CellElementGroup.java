/*
 * Treats one container view as a unit. It can set the container's background, click listener and
 * visibility, and then updates the child elements added to it against that container. Children are
 * looked up with findViewById inside the container, not through the cell's holder.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;

import java.util.ArrayList;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * Assign many CellElements to one.
 * So can be used to hide a group of cellElements
 */
public class CellElementGroup extends ACellElement {
    private ArrayList<ACellElement> mCellElements = new ArrayList<ACellElement>();
    /**
     * A value of 0 means the value was never set, and updateView skips it.
     */
    private int mBackgroundResourceId = 0, mBackgroundColor = 0;
    private View.OnClickListener mOnClickListener = null;

    public CellElementGroup(int id) {
        super(id);
    }

    public CellElementGroup(int id, boolean visible) {
        super(id);
        // Hidden here means GONE, so the group takes no space in the layout.
        setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    public CellElementGroup(int id, int visibility) {
        super(id);
        setVisibility(visibility);
    }

    public CellElementGroup setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public CellElementGroup setBackgroundId(int colorId) {
        mBackgroundResourceId = colorId;

        return this;
    }

    public CellElementGroup setBackgroundColor(int color) {
        mBackgroundColor = color;

        return this;
    }

    public CellElementGroup addElements(ACellElement... elements) {
        for (ACellElement e : elements) {
            mCellElements.add(e);
        }

        return this;
    }

    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        View v = getViewFromViewHolder(view, vh, mElementId);

        if (v == null) {
            Log.e(TAG, "Missing element! "
                    + "View expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        // A background resource and a color can both be set; the color is applied second and
        // overrides the resource.
        if (mBackgroundResourceId != 0) {
            v.setBackgroundResource(mBackgroundResourceId);
        }

        if (mBackgroundColor != 0) {
            v.setBackgroundColor(mBackgroundColor);
        }

        // A null listener is skipped, so the container keeps whatever listener it already had.
        if (mOnClickListener != null) {
            v.setOnClickListener(mOnClickListener);
        }

        // Child elements of a hidden group are not updated.
        if (getVisibility() == View.VISIBLE) {
            for (ACellElement e : mCellElements) {
                // Each child is searched for inside the group's view rather than the whole cell,
                // so ids only need to be unique within the group.
                e.updateViewEx(v, refresh);
            }
        }

        return v;
    }

}
