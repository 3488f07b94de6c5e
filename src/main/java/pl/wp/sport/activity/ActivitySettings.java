/*
 * Settings screen with a push notification switch, a categories switch inside a hidden container,
 * and a support mail link. initViews finds the views. loadContent sets each switch from the
 * Settings singleton and writes any later change straight back to it. The mail text opens an app
 * chooser for a message to the support address.
 */
package pl.wp.sport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.EnumSet;

import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.data.Settings;

/**
 * Display settings to control notifications.
 */
public class ActivitySettings extends ActivityBase {

    /**
     * Tapping it starts a mail intent built in loadContent.
     */
    private TextView mailText;

    /**
     * Both switches mirror values stored in the Settings singleton.
     */
    private CompoundButton pushSwitch;
    private CompoundButton categoriesSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("ustawienia");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_settings;
    }

    @Override
    public void initViews() {
        mailText = (TextView) findViewById(R.id.layout_activity_settings_text_mail);
        pushSwitch = (CompoundButton) findViewById(R.id.layout_activity_settings_push_notification_switch);
        categoriesSwitch = (CompoundButton) findViewById(R.id.layout_activity_settings_categories_switch);

        // the categories switch is kept hidden
        findViewById(R.id.layout_activity_settings_categories_switch_container).setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadContent() {
        // The mailto URI carries the support address and the intent adds a subject; createChooser
        // lets the user pick the mail app.
        mailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SENDTO);
                Uri fromParts = Uri.fromParts("mailto", getString(R.string.STR_SUPPORT_MAIL), null);
                send.setData(fromParts);
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.STR_SUPPORT_MAIL_SUBJECT));
                startActivity(Intent.createChooser(send, ""));
            }
        });

        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back.
        pushSwitch.setChecked(Settings.getInstance().isNotificationsEnabled());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setNotificationsEnabled(isChecked);
            }

        });

        // Same order as the push switch; this switch still works although its container is
        // invisible.
        categoriesSwitch.setChecked(Settings.getInstance().isCategoriesExtraEnabled());
        categoriesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setCategoriesExtra(isChecked);
            }

        });

    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // The passed actionBar is ignored; each call goes through getSupportActionBar, and a
        // transparent icon leaves only the up arrow and title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Ustawienia");

        applyThemeColor(0xFF43A52A);
    }

    @Override
    public EnumSet getHandledEvents() {
        // This screen takes no data-manager events, and onIncomingEvent does nothing.
        return null;
    }

    @Override
    public void onIncomingEvent(Enum eventType, final Object data) {

    }
}
