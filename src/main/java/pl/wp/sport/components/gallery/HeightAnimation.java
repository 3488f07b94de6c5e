/*
 * Animates a view's layout height with a decelerating curve over the given duration, rewriting its
 * layout params on each frame and requesting layout. The start height is the view's height when
 * the animation is constructed.
 */
package pl.wp.sport.components.gallery;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private final int targetHeight;
    private final View view;
    private final int startHeight;
    private boolean clampToStart;

    public HeightAnimation(View view, int targetHeight, boolean clampToStart, int duration) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = view.getHeight();
        this.clampToStart = clampToStart;
        setDuration(duration);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight = (int) (targetHeight * interpolatedTime);
        // In clamp mode the height grows from zero toward the target but never drops below the
        // start. With start 100 and target 300, time 0.25 gives 75, which is held at 100, and time
        // 0.5 gives 150.
        if (clampToStart) {
            if (newHeight > startHeight) {
                view.getLayoutParams().height = newHeight;
            } else {
                view.getLayoutParams().height = startHeight;
            }
        } else {
            // Otherwise the height moves linearly from start to target: with start 300 and target
            // 100, time 0.5 gives 300 - 100 = 200.
            newHeight = startHeight - (int)((startHeight - targetHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
        }
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
