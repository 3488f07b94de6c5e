/*
 * Adds a text color and a background on top of the text update done by CellElementText.
 * backgroundColor is read as a color int when solidBackground is true and as a drawable resource
 * id otherwise.
 */
package pl.wp.sport.cells.elements;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.CellElementText;

public class StyledTextElement extends CellElementText {

    private int textColor;
    private int backgroundColor;
    private boolean solidBackground;

    /**
     * This constructor leaves solidBackground false, so backgroundColor must be a drawable
     * resource id, not a color.
     */
    public StyledTextElement(int childId, String text, int textColor, int backgroundColor) {
        super(childId, text);
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public StyledTextElement(int childId, String text, int textColor, int backgroundColor, boolean solidBackground) {
        super(childId, text);
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.solidBackground = solidBackground;
    }

    @Override
    protected View updateView(View convertView, AXdViewHolder viewHolder, IRefreshable resource) {
        View view = super.updateView(convertView, viewHolder, resource);
        // The instanceof test is false for null, so a missing view is returned without any
        // styling.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
            if (solidBackground) {
                view.setBackgroundColor(backgroundColor);
            } else {
                // backgroundColor holds a drawable resource id here
                view.setBackground(ContextCompat.getDrawable(view.getContext(), backgroundColor));
            }
        }
        return view;
    }
}
