package pl.wp.sport.cells.elements;

import android.view.View;
import android.widget.TextView;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;

/**
 * Specialized cell element, responsible for updating plain text view.
 *
 */
public class PlainTextElement extends ACellElement {

    // Properties **************************************************************
    private CharSequence text;

    // Public API **************************************************************

    /**
     * Creates update for single TextView.
     * @param childId id of TextView which will be updated.
     * @param text new text which will be set in view.
     */
    public PlainTextElement(int childId, CharSequence text) {
        super(childId);
        this.text = text;
    }

    // Overridden methods **************************************************************

    @Override
    protected View updateView(View convertView,
                              AXdViewHolder viewHolder, IRefreshable resource) {
        TextView element;

        try {
            element = (TextView) getViewFromViewHolder(convertView, viewHolder,
                    mElementId);
            if (element == null) {
                return null;
            }
        } catch (ClassCastException cce) {
            return null;
        }

        element.setText(text);
        return element;

    }

}
