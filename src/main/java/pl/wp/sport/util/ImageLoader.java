/*
 * Loads remote images into ImageView instances through Picasso, capping large images at the screen
 * size. It also provides a Picasso callback that swaps the view's centre-crop for a matrix that
 * keeps the image top-aligned. loadImage decides whether to downscale from the dimensions the
 * caller reports, while loadImageResized always resizes. CenterCropCallback is passed into a
 * request so that it runs once the bitmap has been set.
 */
package pl.wp.sport.util;

import android.content.Context;
import android.graphics.Matrix;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;

public final class ImageLoader {

    public static void loadImage(ImageView imageView, String imageUrl, int width, int height, int resourcePlaceholder) {
        Context context = imageView.getContext();
        // A zero width or height is handled like an oversize image. For example, a 4000×3000 image
        // (12,000,000 px) on a 1080×1920 screen (2,073,600 px) is resized with centerInside to fit
        // the screen, while a 600×400 image is loaded unscaled.
        if (width == 0 || height == 0 || width * height > DisplayUtils.getScreenWidth() * DisplayUtils.getScreenHeight()) {
            Picasso.with(context).load(imageUrl).resize(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()).centerInside().placeholder(resourcePlaceholder).into(imageView);
        } else {
            Picasso.with(context).load(imageUrl).placeholder(resourcePlaceholder).into(imageView);
        }
    }

    public static void loadImageResized(ImageView imageView, String imageUrl, int width, int height, int resourcePlaceholder) {
        Context context = imageView.getContext();
        // Always resizes to the given box whatever the image size, and a placeholder id of 0 means
        // none is set.
        RequestCreator builder = Picasso.with(context).load(imageUrl).resize(width, height).centerInside();
        if (resourcePlaceholder != 0) {
            builder.placeholder(resourcePlaceholder);
        }
        builder.into(imageView);
    }

    // Scales the loaded image to fill the view, centred horizontally and aligned to the top
    public static class CenterCropCallback extends Callback.EmptyCallback {
        /**
         * Held weakly so that a pending load does not keep a discarded view alive.
         */
        private WeakReference<ImageView> imageViewRef;

        public CenterCropCallback(ImageView imageView) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
            // CENTER_CROP stays in effect until the pre-draw pass swaps in the custom matrix, so
            // the image is already cropped to fill the view before that adjustment.
            imageView.setScaleType(ScaleType.CENTER_CROP);
        }

        @Override
        public void onSuccess() {
            final ImageView imageView = imageViewRef.get();

            if (imageView != null){
                // The view may not be laid out yet when Picasso finishes, so the matrix is
                // computed just before the next draw, once getWidth and getHeight are final.
                imageView.getViewTreeObserver().addOnPreDrawListener(
                        new OnPreDrawListener() {
                            boolean adjusted = false;

                            @Override
                            public boolean onPreDraw() {
                                // Removed first so the listener fires once, and the adjusted flag
                                // also returns true if it is invoked again.
                                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (adjusted) {
                                    return true;
                                }
                                adjusted = true;
                                // Called after layout() is done but before draw()
                                float scale;
                                float dx = 0;
                                int origW = imageView.getDrawable().getIntrinsicWidth();
                                int origH = imageView.getDrawable().getIntrinsicHeight();
                                final int width = imageView.getWidth();
                                final int height = imageView.getHeight();

                                // Compares aspect ratios by cross-multiplying instead of dividing.
                                // An image of 400×200 in a 300×300 view gives 120000 > 60000, so
                                // it scales to height (1.5) and shifts by dx = (300 − 600) × 0.5 =
                                // −150 to centre it. An image of 200×400 scales to width (1.5)
                                // with dx 0, keeping the top and cropping the bottom.
                                if (origW * height > width * origH) {
                                    scale = (float) height / (float) origH;
                                    dx = (width - origW * scale) * 0.5f;
                                } else {
                                    scale = (float) width / (float) origW;
                                }

                                if (imageView.getScaleType() != ScaleType.MATRIX) {
                                    imageView.setScaleType(ScaleType.MATRIX);
                                }

                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale);
                                matrix.postTranslate(Math.round(dx), 0f);
                                imageView.setImageMatrix(matrix);

                                return false; // cancel this frame; the next one uses the new matrix
                            }

                        });
            }
        }

    }

}
