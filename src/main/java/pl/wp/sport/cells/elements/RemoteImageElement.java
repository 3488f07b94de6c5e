package pl.wp.sport.cells.elements;

import android.view.View;
import android.widget.ImageView;

import com.d.b.ae;
import com.d.b.t;
import com.d.b.x;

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
   private ae transformation;


   // Public API **************************************************************
   public RemoteImageElement(int elementID, String imageUrl) {
      super(elementID);
      this.resourceId = 0;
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

      if( imageUrl == null && resourceId > 0 ) {
         element.setImageResource(resourceId);
      } else {
         t picasso = t.a(element.getContext());
         try {
            x request = picasso.a(imageUrl);
            if(placeholder > 0)
               request.a(placeholder);
            if(transformation != null)
               request.a(transformation);
            request.a(element, new ImageLoader.CenterCropCallback(element));
         } catch (Exception e) {

         }
      }
      return element;
   }

}
