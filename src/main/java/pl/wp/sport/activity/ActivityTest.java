/*
 * Debug screen that shows the text from the KEY_BUNDLE_BODY extra as HTML under a "DEBUG" action
 * bar; the up button closes it.
 */
package pl.wp.sport.activity;

import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.EnumSet;

import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;

public class ActivityTest extends ActivityBase {

    private TextView bodyText;

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_test;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("DEBUG");
    }

    @Override
    public void initViews() {
        bodyText = (TextView) findViewById(R.id.layout_activity_test_text);
    }

    @Override
    public void loadContent() {
        if (getIntent() != null) {
            // The extras must contain KEY_BUNDLE_BODY; a newline is added after every comma before
            // the text is parsed as HTML.
            bodyText.setText(Html.fromHtml(getIntent().getExtras().getString("KEY_BUNDLE_BODY").replace(",", ",\n")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes this screen instead of going to a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public EnumSet getHandledEvents() {
        // No data-manager events are handled here, and onIncomingEvent does nothing.
        return null;
    }

    @Override
    public void onIncomingEvent(Enum eventType, final Object data) {

    }
}
