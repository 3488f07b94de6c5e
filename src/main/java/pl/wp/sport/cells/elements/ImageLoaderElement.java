/*
 * Loads a remote image into an ImageView cell through ImageLoader.loadImageResized, using the
 * width and height given to the constructor. option is passed through unchanged and stays 0 unless
 * setOption is called; setOption returns this so it can be chained after the constructor.
 */
package pl.wp.sport.cells.elements;

import android.view.View;
import android.widget.ImageView;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;
import pl.wp.sport.util.ImageLoader;

public class ImageLoaderElement extends ACellElement {

    private final String url;

    private int width;
    private int height;

    private int option;

    public ImageLoaderElement(int resID, String url, int width, int height) {
        super(resID);
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public ImageLoaderElement setOption(int option) {
        this.option = option;
        return this;
    }

    @Override
    protected View updateView(View convertView, AXdViewHolder viewHolder, IRefreshable resource) {

        ImageView element;
        try {
            element = (ImageView) getViewFromViewHolder(convertView, viewHolder,
                    mElementId);
        } catch (ClassCastException cce) {
            return null;
        }
        if (element == null) {
            return null;

        }

        // Any exception from the loader clears the drawable, so the view does not keep an image it
        // showed earlier.
        try {
            ImageLoader.loadImageResized(element, url, width, height, option);
        } catch (Exception e) {
            element.setImageDrawable(null);
        }
        return element;

    }

}
