/*
 * Draws one filled, anti-aliased rectangle sized from the view given at construction, not from the
 * drawable's own bounds, so the fill follows the view's current size at every draw. Requests to
 * set alpha or a colour filter are ignored.
 */
package pl.wp.sport.components.gallery;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Overlay drawable that fills the bounds of the given view with a translucent dark colour.
 */
public class ViewOverlayDrawable extends Drawable {
    private Paint paint;
    private View view;

    public ViewOverlayDrawable(View view) {
        this.view = view;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x9A242424);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Path polyPath = new Path();
        polyPath.moveTo(0, 0);

        polyPath.lineTo(view.getWidth(), 0);
        polyPath.lineTo(view.getWidth(), view.getHeight());

        polyPath.lineTo(0, view.getHeight());
        polyPath.lineTo(0, 0);

        canvas.drawPath(polyPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // UNKNOWN is returned because the fill's transparency comes only from the fixed paint
        // colour.
        return PixelFormat.UNKNOWN;
    }
}
