package pl.wp.sport.cells.elements;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;

/**
 * Cell element. It is responsible for putting a given view inside single element of a view.
 */
public class AdvertElement extends ACellElement {

    protected View child;

    /**
     * Creates update for single view element.
     * @param childId id of view which will be updated.
     * @param child which will be put inside childId's ViewGroup
     */
    public AdvertElement(int childId, View child) {
        super(childId);
        this.child = child;
    }

    @Override
    protected View updateView(View convertView, AXdViewHolder viewHolder, IRefreshable resource) {
        ViewGroup element;

        try {
            element = (ViewGroup) getViewFromViewHolder(convertView, viewHolder, mElementId);
        } catch (ClassCastException cce) {
            Log.e("CellElementAdvertView",
                    "Invalid element type! CheckBox expected for element R.id." + Integer
                            .toHexString(mElementId));
            return null;
        }

        if (element == null) {
            Log.e("CellElementAdvertView",
                    "Missing element! CheckBox expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        } else {
            element.removeAllViews();
            if (child != null) {
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                element.addView(child);
            }
        }

        return element;
    }
}
