/*
 * Paints a child view's background, using the drawable if one was given and otherwise the color.
 */
package pl.wp.android.tools.components.elements;

import android.graphics.drawable.Drawable;
import android.view.View;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * Set background by drawable or by color.
 */
public class CellElementBackground extends ACellElement {
    Drawable mDrawable;
    int mColor;

    /**
     * Leaves mDrawable null, so updateView uses the color.
     */
    public CellElementBackground(int elementId, int color) {
        super(elementId);
        mColor = color;
    }

    /**
     * If the drawable is null, updateView falls back to mColor, which is then 0, a fully
     * transparent color.
     */
    public CellElementBackground(int elementId, Drawable drawable) {
        super(elementId);
        mDrawable = drawable;
    }

    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        View v = null;

        try {
            v = getViewFromViewHolder(view, vh, mElementId);

            if (v == null) {
                return null;
            }
        }
        catch (ClassCastException e) {
            return null;
        }

        // A drawable takes priority over the color.
        if (mDrawable != null) {
            v.setBackground(mDrawable);
        } else {
            v.setBackgroundColor(mColor);
        }

        return v;
    }
}
