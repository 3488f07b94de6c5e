/*
 * Loads an image URL into an ImageView cell with Picasso. Unlike the screen-sized variant, it does
 * no resizing. If building or starting the request throws, any request for the view is cancelled,
 * the placeholder or an empty drawable is shown, and a warning is logged with the URL.
 */
package pl.wp.sport.cells.elements;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pl.wp.android.tools.components.AXdViewHolder;
import pl.wp.android.tools.components.IRefreshable;
import pl.wp.android.tools.components.elements.ACellElement;
import pl.wp.sport.util.ImageLoader;

public class RemoteImageElement extends ACellElement {
   
   // Properties **************************************************************
   private final String imageUrl;
   private final int resourceId;

   // Image to be preloaded while waiting for external photo to load
   private int         placeholder;

   private View.OnLongClickListener longClickListener;
   private View.OnClickListener clickListener;
   private Transformation transformation;


   // Public API **************************************************************
   public RemoteImageElement(int elementID, String imageUrl) {
      super(elementID);
      this.resourceId = 0;
      // -1 means there is no placeholder. Only ids above 0 are applied, both to the request and to
      // the fallback on failure.
      placeholder = -1;
      this.longClickListener = null;
      this.clickListener = null;
      this.transformation = null;
      this.imageUrl = imageUrl;
   }


   public RemoteImageElement setPlaceholder(int placeholder) {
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
         if(element == null) {
            return null;
         }
      }
      catch(ClassCastException cce) {
         return null;
      }

      if(clickListener != null)
         element.setOnClickListener(clickListener);

      // The local-resource branch needs both a null URL and a positive resourceId. Every other
      // case, including a null URL, goes to Picasso.
      if( imageUrl == null && resourceId > 0 ) {
         element.setImageResource(resourceId);
      } else {
         Picasso picasso = Picasso.with(element.getContext());
         try {
            RequestCreator request = picasso.load(imageUrl);
            if(placeholder > 0)
               request.placeholder(placeholder);
            if(transformation != null)
               request.transform(transformation);
            request.into(element, new ImageLoader.CenterCropCallback(element));
         } catch (Exception e) {
            // Cancelling first stops a request still bound to this view from later overwriting the
            // fallback image set below.
            picasso.cancelRequest(element);
            if(placeholder > 0)
               element.setImageResource(placeholder);
            else
               element.setImageDrawable(null);
            Log.w("RemoteImageElement", "Image load failed: " + imageUrl, e);
         }
      }
      return element;
   }

}
