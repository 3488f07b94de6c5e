/*
 * Shows a small bar with a pluralised new-messages count that slides down and fades in on show(),
 * and slides back up and fades out on hide(). It starts hidden, shifted up by
 * DisplayUtils.dpToPx(30) with alpha 0, and both calls animate alpha and translationY over 300 ms
 * through the view's property animator. A three-value state stops repeated calls in the same
 * direction from restarting an animation. The view listens to its own animations and stays
 * disabled while one runs.
 */
package pl.wp.sport.views.live;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.wp.sport.R;
import pl.wp.sport.util.DisplayUtils;

public class NewMaterialsButton extends RelativeLayout implements Animator.AnimatorListener {

    private TextView messageText;

    /**
     * IDLE when no animation is running. It becomes SHOWING or HIDING when an animation starts and
     * goes back to IDLE in onAnimationEnd.
     */
    private ButtonState state = ButtonState.IDLE;

    public NewMaterialsButton(Context context) {
        super(context);
        initView();
    }

    public NewMaterialsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewMaterialsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NewMaterialsButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setMessageCount(int count) {
        // getQuantityString picks the plural form for count and also formats count into it, so a
        // count of 1 and a count of 5 can give differently worded strings.
        messageText.setText(getResources().getQuantityString(R.plurals.STR_NEW_MESSAGES, count, count));
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_materials_view, this);
        messageText = (TextView) findViewById(R.id.new_materials_view_text);

        // Skipped in the layout editor so the preview shows the bar in place rather than
        // invisible.
        if(!isInEditMode()) {
            setTranslationY(-DisplayUtils.dpToPx(30.0F));
            setAlpha(0);
        }
    }

    public void show() {
        // Returns at once when the bar is already fully shown and at rest.
        if(getAlpha() == 1 && getTranslationY() == 0) {
            return;
        }
        if(state == ButtonState.SHOWING) {
            return;
        }

        // Visibility is forced to VISIBLE here because hide() never changes it; hide() only
        // animates alpha and translation.
        setVisibility(VISIBLE);
        state = ButtonState.SHOWING;
        animate()
                .alpha(1)
                .translationY(0)
                .setDuration(300)
                .setListener(this)
                .start();
    }

    public void hide() {
        if(getAlpha() == 0 && getTranslationY() == -DisplayUtils.dpToPx(30.0F)){
            return;
        }
        if(state == ButtonState.HIDING) {
            return;
        }

        state = ButtonState.HIDING;
        animate()
                .alpha(0)
                .translationY(-DisplayUtils.dpToPx(30.0F))
                .setDuration(300)
                .setListener(this)
                .start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Clicks are ignored while the bar is moving in either direction.
        setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setEnabled(true);
        state = ButtonState.IDLE;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private enum ButtonState {
        IDLE, SHOWING, HIDING
    }


}
