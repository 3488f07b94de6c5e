/*
 * Loads an image URL into an ImageView cell with Picasso and attaches the click listener when one
 * is set. The target width is the device screen width, taken once in the constructor. The height
 * is read again from a dimension resource on each update, and no request is made unless both are
 * positive. Picasso reports the result to ImageLoader.CenterCropCallback.
 */
package pl.wp.sport.cells.elements;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;
import pl.wp.sport.R;
import pl.wp.sport.util.ImageLoader;

/**
 * Specialized update for ImageView views.
 */
public class ImageUrlElement
        extends ACellElement {

    // Properties **************************************************************
    private final String imageUrl;

    private int resourceId;
    // Image to be preloaded while waiting for external photo to load
    private int placeholder;

    private int imageWidth;
    private int imageHeight;

    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private Transformation transformation;


    // Public API **************************************************************
    public ImageUrlElement(int elementID, String imageUrl) {
        super(elementID);
        this.resourceId = 0;
        // -1 marks that there is no placeholder; only positive ids are applied to the request.
        placeholder = -1;
        this.longClickListener = null;
        this.clickListener = null;
        this.transformation = null;
        this.imageUrl = imageUrl;
        // This is the full screen width in pixels from the system display metrics, not the width
        // of the cell.
        this.imageWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The int cast truncates the dimension to whole pixels, so a value of 180.7 gives 180.
     */
    public int getImageHeight(Context ctx) {
        return (int) ctx.getResources().getDimension(R.dimen.DIM_GLO_NEWS_HEIGHT);
    }

    public ImageUrlElement setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    // Private API **************************************************************

    @Override
    protected View updateView(View convertView, AXdViewHolder viewHolder,
                              IRefreshable resource) {
        ImageView element;
        try {
            element = (ImageView) getViewFromViewHolder(convertView, viewHolder,
                    mElementId);
            if (element == null) {
                return null;
            }
        } catch (ClassCastException cce) {
            return null;
        }

        if (clickListener != null) {
            element.setOnClickListener(clickListener);
        }

        // A local drawable is used only when there is no URL and resourceId is non-zero. Every
        // other case, including a null URL, takes the Picasso path.
        if (imageUrl == null && resourceId != 0) {
            element.setImageResource(resourceId);
        } else {
            // a blank url is loaded as no url
            String urlToLoad = null;
            // A blank URL such as "  " trims to empty and is loaded as null. A null URL and any
            // non-blank URL pass through unchanged.
            if (imageUrl == null || !imageUrl.trim().isEmpty()) {
                urlToLoad = imageUrl;
            }

            imageHeight = getImageHeight(element.getContext());
            if (imageWidth > 0 && imageHeight > 0) {
                Picasso picasso = Picasso.with(element.getContext());
                RequestCreator request = picasso.load(urlToLoad);
                if (placeholder > 0) {
                    request.placeholder(placeholder);
                }
                // Resizing and center-cropping happen only when a transformation is set. Without
                // one, the image loads at its own size.
                if (transformation != null) {
                    request.resize(imageWidth, imageHeight);
                    request.centerCrop();
                    request.transform(transformation);
                }
                request.into(element, new ImageLoader.CenterCropCallback(element));
            }
        }
        return element;
    }

}
