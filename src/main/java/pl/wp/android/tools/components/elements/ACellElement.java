/*
 * Base for objects that each bind one piece of data to one child view of a cell, found by element
 * id. Subclasses implement updateView to find and fill that view. updateViewEx wraps it and then
 * applies the shared visibility and content description to whatever view came back.
 * getViewFromViewHolder looks the child up in the holder's cache first and stores what
 * findViewById finds.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;

import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * ACellElement binds data to a single view of a cell, found by its element id.
 */
public abstract class ACellElement {
    static final String TAG = "ICellElement";
    static final XdLog Log = XdLog.getInstance(TAG);

    protected final int mElementId;
    protected int mVisibility = View.VISIBLE;
    protected CharSequence mContentDescription;

    protected ACellElement(int elementId) {
        mElementId = elementId;
    }

    public View updateViewEx(View view, IRefreshable refresh) {
        // Used where no holder exists, such as the children of a group, so each lookup goes to
        // findViewById.
        return updateViewEx(view, null, refresh);
    }

    public View updateViewEx(View view, AXdViewHolder vh, IRefreshable refresh) {
        View v = updateView(view, vh, refresh);

        // A null result means the subclass found no usable view, so visibility and content
        // description are skipped.
        if (v != null) {
            v.setVisibility(getVisibility());

            // A null description leaves whatever description the view already had.
            if (mContentDescription != null) {
                v.setContentDescription(mContentDescription);
            }
        }

        return v;
    }

    protected abstract View updateView(View view, AXdViewHolder vh, IRefreshable refresh);

    public ACellElement setVisibility(int visibility) {
        mVisibility = visibility;
        return this;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public int getElementId() {
        return mElementId;
    }

    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    public ACellElement setContentDescription(CharSequence description) {
        mContentDescription = description;
        return this;
    }

    protected View getViewFromViewHolder(View view, AXdViewHolder vh, int id) {
        View v;

        if (vh == null) {
            v = view.findViewById(id);
        } else {
            v = vh.getView(id);

            // On a cache miss the view is searched for and, if found, stored, so the next update
            // of a recycled row skips findViewById.
            if (v == null) {
                v = view.findViewById(id);
            }

            if (v != null) {
                vh.setView(v, id);
            }
        }

        return v;
    }

}
