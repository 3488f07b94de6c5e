/*
 * Hosts the TV listing fragment declared in the layout and colors the screen by TV event. start
 * puts the event into the intent. initViews reads it back, falling back to NONE, and picks the
 * color. loadContent hands the event to the fragment, and setupActionBar applies the color to the
 * action bar and theme.
 */
package pl.wp.sport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import java.util.EnumSet;

import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.data.db.IDataManagerProgramTv;
import pl.wp.sport.fragment.FragmentTvToday;

/**
 * Activity used to wrap {@link FragmentTvToday}.
 */
public class ActivityTvToday extends ActivityBaseWithSnackbar {

    /**
     * Green by default; only EURO changes it, and any other event keeps this value.
     */
    private int backgroundColor = 0xFF43A52A;

    /**
     * Falls back to NONE when the intent carries no event.
     */
    private IDataManagerProgramTv.TvEvent event = IDataManagerProgramTv.TvEvent.NONE;

    private View noConnectionView;

    public static void start(Context context, IDataManagerProgramTv.TvEvent event) {
        Intent intent = new Intent(context, ActivityTvToday.class);
        intent.putExtra("BUNDLE_EVENT", event);
        context.startActivity(intent);
        // The slide transition can only be set on an Activity, so other contexts start the screen
        // with the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_translation_in, R.anim.anim_translation_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("programtv");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_tv_today;
    }

    @Override
    public void initViews() {
        event = (IDataManagerProgramTv.TvEvent) getIntent().getSerializableExtra("BUNDLE_EVENT");
        // A missing extra yields null, which is replaced by NONE so the switch below has a value.
        if (event == null) {
            event = IDataManagerProgramTv.TvEvent.NONE;
        }

        switch (event) {
            case NONE:
                backgroundColor = 0xFF43A52A;
                break;
            case EURO:
                backgroundColor = 0xFF065AA1;
                break;
            // Events not listed keep the current color, the green set at construction.
            default:
                break;
        }
        noConnectionView = findViewById(R.id.no_connection_layout);
    }

    @Override
    public void loadContent() {
        // The fragment comes from the layout by id, so the layout must declare a FragmentTvToday
        // under fragment_tv_today.
        FragmentTvToday fragmentTvShows = (FragmentTvToday) getSupportFragmentManager().findFragmentById(R.id.fragment_tv_today);
        fragmentTvShows.setEvent(event);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Dziś w TV");
        actionBar.setHomeButtonEnabled(true);
        // The same color goes to the action bar background and, through applyThemeColor, to the
        // theme.
        actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));

        applyThemeColor(backgroundColor);
    }

    @Override
    public EnumSet getHandledEvents() {
        return null;
    }

    @Override
    public void onIncomingEvent(Enum eventType, final Object data) {

    }

    @Override
    public View getSnackbarView() {
        // Snackbars from the base class attach to the no-connection view found in initViews.
        return noConnectionView;
    }
}
