/*
 * Puts a fixed text into a TextView child of a cell.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;
import android.widget.TextView;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * CellElement, which handles textViews with all chars.
 */
public class CellElementCharSequence extends ACellElement {
    private CharSequence mText;

    public CellElementCharSequence(int elementId, CharSequence charSequence) {
        super(elementId);

        mText = charSequence;
    }

    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        TextView retView = null;

        try {
            // The cast fails if the id names a view that is not a TextView; null is then returned
            // and no text is set.
            retView = (TextView) getViewFromViewHolder(view, vh, mElementId);

            if (retView == null) {
                return null;
            }
        }
        catch (ClassCastException e) {
            return retView;
        }

        // The same text is set on each update, so a recycled row always shows this cell's text.
        retView.setText(mText);

        return retView;
    }
}
