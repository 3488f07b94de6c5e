/*
 * Draws a bitmap and overlays a circular badge holding a number at its bottom-right corner. The
 * number is set with setCount or arrives as Integer data from ManagerEvent when an event type is
 * given to the constructor, which then registers the drawable as a client and redraws it on each
 * matching event.
 */
package pl.wp.sport.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.util.EnumSet;

import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.sport.data.db.ADataManager;

/**
 * Custom drawable to handle properly displaying unread badge over the icon used
 * during displaying content.
 * 
 */
public class CountBadgeDrawable extends BitmapDrawable implements IManagerEventClient
{

    private final float textRatio = 0.5f;
    private int count = 0;
    private Paint paint;
    private EnumSet events;

    public CountBadgeDrawable(Resources res, Bitmap bitmap)
    {
        super(res, bitmap);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height is half the bitmap width, e.g. 24 px for a 48 px bitmap.
        paint.setTextSize(bitmap.getWidth() * textRatio);
    }

    public CountBadgeDrawable(Resources res, Bitmap bitmap, ADataManager.EnumEvent event)
    {
        this(res, bitmap);
        if(event != null)
        {
            // Without an event the drawable never registers and getHandledEvents returns null.
            events = EnumSet.of(event);
            ManagerEvent.getInstance().addClient(this);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        int availableW = getBounds().width();
        int availableH = getBounds().height();

        int fullH, fullW;

        // The badge is drawn for every value, zero included.
        String count = Integer.toString(this.count);
        float textW = paint.measureText(count);
        float textH = paint.getTextSize();
        float desired = textW;
        if(textW < textH)
        {// Minimalna szerokośc to wysokość
            desired = textH;
        }

        paint.setARGB(0xFF, 0xFF, 0x00, 0x00);
        fullW = availableW;
        fullH = availableH;
        // The radius is 0.6 of the wider of text width and height, so with 24 px text and one
        // digit the circle has radius 14.4 and touches the right and bottom bounds.
        float radius = desired * 0.6f;
        canvas.drawCircle(fullW - radius, fullH - radius, radius, paint);
        paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        // The baseline sits 0.4 × radius above the bottom edge, 5.76 px for radius 14.4, with the
        // text centred on the circle's x.
        canvas.drawText(count, fullW - radius, fullH - radius * 0.4f, paint);
    }

    public void setCount(int count)
    {
        // Only stores the value; the badge is not redrawn until something invalidates the
        // drawable.
        this.count = count;
    }

    @Override
    public EnumSet getHandledEvents()
    {
        return events;
    }

    @Override
    public void onIncomingEvent(Enum event, Object data)
    {
        // Data other than an Integer is ignored.
        if(data instanceof Integer)
        {
            setCount((Integer) data);
            invalidateSelf();
        }
    }
}
