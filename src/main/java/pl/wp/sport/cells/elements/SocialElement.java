/*
 * Binds one LiveSocial item to a SocialViewDefault cell by passing the item to setupView. If the
 * view is missing or of another type, updateView returns null instead of throwing, because the
 * cast failure is caught.
 */
package pl.wp.sport.cells.elements;

import android.view.View;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;
import pl.wp.sport.data.model.live.LiveSocial;
import pl.wp.sport.views.live.social.SocialViewDefault;

public class SocialElement extends ACellElement {

    private LiveSocial social;

    public SocialElement(int childId, LiveSocial social) {
        super(childId);
        this.social = social;
    }

    @Override
    protected View updateView(View convertView, AXdViewHolder viewHolder, IRefreshable resource) {
        SocialViewDefault element;
        try {
            element = (SocialViewDefault) getViewFromViewHolder(convertView, viewHolder, mElementId);
            if (element == null) {
                return null;
            }
        } catch (ClassCastException cce) {
            return null;
        }
        element.setupView(social);
        return element;
    }
}
