package pl.wp.sport.cells.elements;

import android.view.View;
import android.widget.TextView;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;

/**
 * Specialized cell element, responsible for updating text color.
 *
 */
public class ColoredTextElement extends ACellElement {

    // Properties **************************************************************
    private CharSequence text;
    private int textColor;

    // Public API **************************************************************

    /**
     * Creates update for single TextView.
     *
     * @param childId   id of TextView which will be updated.
     * @param text      new text which will be set in view.
     * @param textColor new color which will be set in text view.
     */
    public ColoredTextElement(int childId, CharSequence text, int textColor) {
        super(childId);
        this.text = text;
        this.textColor = textColor;
    }

    // Overridden methods **************************************************************

    @Override
    protected View updateView(View convertView,
                              AXdViewHolder viewHolder, IRefreshable resource) {
        TextView element;

        try {
            element = (TextView) getViewFromViewHolder(convertView, viewHolder,
                    mElementId);
        } catch (ClassCastException cce) {
            return null;
        }

        element.setTextColor(textColor);
        element.setText(text);
        return element;
    }
}
