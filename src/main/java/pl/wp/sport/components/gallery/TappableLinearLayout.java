/*
 * Lets a layout report taps on itself even while its children handle the touches. Interception
 * records where a gesture goes down. On the up event it hands that event to the listener given to
 * setOnTouchListener, but only if the finger moved no further than the system touch slop on either
 * axis. Interception never takes the gesture away from the children.
 */
package pl.wp.sport.components.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class TappableLinearLayout extends LinearLayout {

    private ViewConfiguration viewConfiguration;
    /**
     * This is the distance in pixels, scaled for screen density, that a finger may drift and still
     * count as a tap. Every constructor loads it.
     */
    private int touchSlop;
    private View.OnTouchListener touchListener;

    /**
     * These hold the coordinates of the latest down and up events, measured in this view's own
     * coordinates.
     */
    float downX;
    float downY;
    float upX;
    float upY;

    public TappableLinearLayout(Context context) {
        super(context);

        viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public TappableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public TappableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TappableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getAxisValue(MotionEvent.AXIS_Y);
            downX = event.getAxisValue(MotionEvent.AXIS_X);
        }
        // Example: with a slop of 8, a down at (100, 200) and an up at (105, 196) give deltas -5
        // and 4, both within 8, so the listener is called. An up 20 pixels away counts as a swipe
        // and is ignored.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            Log.d("TapLayout", "action up");
            upY = event.getAxisValue(MotionEvent.AXIS_Y);
            upX = event.getAxisValue(MotionEvent.AXIS_X);

            //check swipe
            float deltaX = downX - upX;
            float deltaY = downY - upY;

            // only a movement within the touch slop counts as a tap
            if (Math.abs(deltaY) <= touchSlop && Math.abs(deltaX) <= touchSlop) {
                touchListener.onTouch(TappableLinearLayout.this, event);
            }
        }
        return false; // don't consume event here
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);

        // The listener is kept here as well as on the view, so the tap check can call it directly
        // during interception.
        touchListener = l;
    }
}
