package pl.wp.sport.cells.elements;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

public class LinkTextElement extends PlainTextElement {

    // Public API **************************************************************

    /**
     * Creates update for single TextView.
     * @param childID id of TextView which will be updated.
     * @param text new text which will be set in view.
     */
    public LinkTextElement(int childID, CharSequence text) {
        super(childID, text);
    }

    // Overridden methods **************************************************************

    @Override
    protected View updateView(View convertView,
                              AXdViewHolder viewHolder, IRefreshable resource) {
        View element = super.updateView(convertView, viewHolder, resource);

        if (element != null && element instanceof TextView){
            ((TextView)element).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)element).setLinksClickable(true);
        }

        return element;
    }
}
