/*
 * A horizontal row with a switch and an info line that turns live notifications on or off. Tapping
 * anywhere on the row toggles the switch. Each change of the switch, whether from a tap or from
 * setChecked, sets the info text to the enabled or disabled string and then forwards the event to
 * the caller's listener. Padding, orientation, gravity and a fallback gray background are applied
 * in code after inflation.
 */
package pl.wp.sport.views.live;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.wp.sport.R;
import pl.wp.sport.util.DisplayUtils;

public class PushNotificationEnablerView extends LinearLayout {

    private SwitchCompat switcher;
    private TextView infoText;

    /**
     * Optional outside listener; while it is null, a change only updates the info text.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = null;

    public PushNotificationEnablerView(Context context) {
        super(context);
        initView();
    }

    public PushNotificationEnablerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PushNotificationEnablerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PushNotificationEnablerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setChecked(boolean isChecked) {
        // Goes through the switch, so a real change fires the internal listener and then the
        // caller's listener. Setting the value the switch already has fires neither.
        switcher.setChecked(isChecked);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_push_notification_enabler, this);

        switcher = (SwitchCompat) findViewById(R.id.view_push_notification_enabler_switcher);
        infoText = (TextView) findViewById(R.id.view_push_notification_enabler_info);

        // 8 dp on every side, cut to whole pixels by the int cast.
        int paddingAll = (int) DisplayUtils.dpToPx(8.0F);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setPadding(paddingAll, paddingAll, paddingAll, paddingAll);

        // A background set in XML or by a style is kept; the gray color is used only when there is
        // none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.live_gray_light);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the switch from a row click runs the same change listener as tapping
                // the switch itself.
                switcher.toggle();
            }
        });

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                infoText.setText(isChecked ? R.string.STR_LIVE_NOTIFICATIONS_ENABLED : R.string.STR_LIVE_NOTIFICATIONS_DISABLED);
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

}
