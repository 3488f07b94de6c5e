package pl.wp.sport.cells.elements;

import android.view.View;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;

/**
 * Cell element. It is responsible for updating the background of single element in a view.
 */
public class BackgroundElement extends ACellElement {

    int backgroundColor;
    int backgroundResource;

    /**
     * Creates update for single view element.
     * @param childId of view which will be updated.
     * @param backgroundColor color which will be set as background.
     */
    public BackgroundElement(int childId, int backgroundColor) {
        super(childId);
        this.backgroundColor = backgroundColor;
    }

    /**
     * Creates update for single view element.
     * @param childId of view which will be updated.
     * @param backgroundResource drawable resource which will be set as background.
     */
    public BackgroundElement(int childId, int backgroundResource, boolean isDrawable) {
        super(childId);
        this.backgroundResource = backgroundResource;
    }

    @Override
    protected View updateView(View convertView, AXdViewHolder viewHolder, IRefreshable resource) {
        View background;

        try {
            background = getViewFromViewHolder(convertView, viewHolder, mElementId);
            if (background == null) {
                return null;
            }
        } catch (ClassCastException cce) {
            return null;
        }

        if (backgroundResource != 0) {
            int paddingLeft = background.getPaddingLeft(), paddingTop = background.getPaddingTop();
            int paddingRight = background.getPaddingRight(), paddingBottom = background.getPaddingBottom();
            background.setBackgroundResource(backgroundResource);
            background.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            background.setBackgroundColor(backgroundColor);
        }
        return background;
    }
}
