/*
 * Fills an ImageView in a cell, either from a drawable resource id or by loading a location string
 * through Picasso with an optional placeholder and transformation. updateView finds the view,
 * attaches any click listeners, then picks the source. A positive resource id with no location is
 * set directly; every other case goes to Picasso. Exceptions thrown while building the request
 * fall back to the placeholder or an empty image.
 */
package pl.wp.android.tools.components.elements;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pl.wp.android.tools.R;
import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;

/**
 * CellElement which shows an image, either from a drawable resource id
 * or loaded from a location with the image loader.
 *
 * @see pl.wp.android.tools.components.elements.ACellElement
 */
public class CellElementImage extends ACellElement {
    private final int mResourceId;
    private final String mResourceName;
    private View.OnLongClickListener mOnLongClickListener = null;
    private View.OnClickListener mOnClickListener = null;
    private Transformation mTransformation = null;

    /**
     * -1 means no placeholder; only positive values are used.
     */
    private int mImagePlaceHolder = -1;

    /**
     * Use default R.id.cell_image android id.
     */
    public CellElementImage(int resourceId) {
        // The one-argument constructors target the library's default R.id.cell_image view.
        super(R.id.cell_image);
        mResourceId = resourceId;
        mResourceName = null;
    }

    public CellElementImage(int elementId, int resourceId) {
        super(elementId);

        mResourceId = resourceId;
        mResourceName = null;
    }

    public CellElementImage(int elementId, String imageLocation) {
        super(elementId);

        // A resource id of 0 marks the location form, which sends updateView down the Picasso
        // branch.
        mResourceId = 0;
        mResourceName = imageLocation;
    }

    public CellElementImage(String imageLocation) {
        super(R.id.cell_image);

        mResourceId = 0;
        mResourceName = imageLocation;
    }

    public CellElementImage setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
        return this;
    }

    public CellElementImage setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public CellElementImage setTransformation(Transformation transform) {
        mTransformation = transform;
        return this;
    }

    public CellElementImage setImagePlaceholder(int placeholder) {
        mImagePlaceHolder = placeholder;
        return this;
    }

    /**
     * Set view image.
     * @param view         is a parent view
     * @param vh           view holder, can be null
     * @param refresh
     */
    @Override
    protected View updateView(View view, AXdViewHolder vh, IRefreshable refresh) {
        ImageView iv;

        try {
            iv = (ImageView) getViewFromViewHolder(view, vh, mElementId);
        }
        catch (ClassCastException e) {
            Log.e(TAG, "Invalid element type! "
                            + "ImageView expected for element R.id." + Integer.toHexString(mElementId));
            return null;
        }

        if (iv == null) {
            Log.e(TAG, "Missing element! "
                    + "ImageView expected for element R.id."
                    + Integer.toHexString(mElementId));
            return null;
        }

        // Listeners are only set when given, so a null listener leaves the view's current one in
        // place.
        if (mOnClickListener != null) {
            iv.setOnClickListener(mOnClickListener);
        }

        if (mOnLongClickListener != null) {
            iv.setOnLongClickListener(mOnLongClickListener);
        }

        // For example, a cell built with a location has mResourceName set, so it loads through
        // Picasso. A cell built with only a positive drawable id has no location, so the id is set
        // directly.
        if (mResourceName == null && mResourceId > 0) {
            // Any pending Picasso request on this recycled view is cancelled first; otherwise a
            // load started for an earlier cell could finish later and overwrite this resource
            // image.
            Picasso.with(iv.getContext()).cancelRequest(iv);
            iv.setImageResource(mResourceId);
        } else {
            Picasso picasso = Picasso.with(iv.getContext());

            try {
                // Picasso loads asynchronously; into(iv) ties the request to the view, so a newer
                // load on the same view replaces an older one.
                RequestCreator creator = picasso.load(mResourceName);

                // Only a positive resource id is used as a placeholder, so the default -1 is
                // skipped.
                if (mImagePlaceHolder > 0) {
                    creator.placeholder(mImagePlaceHolder);
                }

                if (mTransformation != null) {
                    creator.transform(mTransformation);
                }

                creator.into(iv);
            }
            catch (Exception e) {
                // Exceptions thrown while the request is built or started land here; a download
                // that fails later is not caught here.
                Log.e(TAG, "Cannot load image for element R.id."
                        + Integer.toHexString(mElementId) + ": " + e);
                // Any pending request is cancelled and the view shows the placeholder, or no
                // image, so it does not keep an earlier cell's picture.
                picasso.cancelRequest(iv);
                if (mImagePlaceHolder > 0) {
                    iv.setImageResource(mImagePlaceHolder);
                } else {
                    iv.setImageDrawable(null);
                }
            }
        }

        return iv;
    }
}
