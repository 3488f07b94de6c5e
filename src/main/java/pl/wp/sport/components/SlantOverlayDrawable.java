/*
 * Fills the area of a given view below a slanted top edge with one paint colour; the shape is
 * rebuilt from the view's current size on each draw.
 */
package pl.wp.sport.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SlantOverlayDrawable extends Drawable
{
    /**
     * Sizes come from this view, not from the drawable's bounds.
     */
    private View mView;
    private Paint mPaint;

    public SlantOverlayDrawable(View view)
    {
        this.mView = view;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x9A242424);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Path path = new Path();
        path.moveTo(0,0);
        // The top edge runs from the top-left corner down to 70 px on the right edge, e.g. on a
        // 400 px wide view from (0,0) to (400,70).
        path.lineTo(mView.getWidth(),70);
        path.lineTo(mView.getWidth(),mView.getHeight());
        path.lineTo(0,mView.getHeight());
        path.lineTo(0,0);

        canvas.drawPath(path, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
