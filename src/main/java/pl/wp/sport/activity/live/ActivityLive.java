/*
 * Opens one live relation by id, optionally tinted with a colour, and places the relation fragment
 * in its container only on the first creation. Snackbars from the fragment anchor to the
 * no-connection layout, and the screen itself handles no events.
 */
package pl.wp.sport.activity.live;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;

import java.util.EnumSet;

import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBaseWithSnackbar;
import pl.wp.sport.fragment.live.FragmentLiveRelation;

/**
 * Live relation screen: hosts {@link FragmentLiveRelation}, which brings its own toolbar (back and
 * share), so the window has no action bar.
 */
public class ActivityLive extends ActivityBaseWithSnackbar {

    /**
     * Extra keys for the relation id and its optional toolbar colour, which loadContent reads
     * back.
     */
    private static final String KEY_BUNDLE_LIVE_ID = "KEY_BUNDLE_LIVE_ID";
    private static final String KEY_BUNDLE_COLOR = "KEY_BUNDLE_COLOR";

    private View noConnectionView;

    /**
     * Without a colour the relation gets its default toolbar colour.
     */
    public static Intent getLiveIntent(Context context, long liveId) {
        Intent intent = new Intent(context, ActivityLive.class);
        intent.putExtra(KEY_BUNDLE_LIVE_ID, liveId);
        return intent;
    }

    public static void start(Context context, long liveId) {
        context.startActivity(getLiveIntent(context, liveId));
    }

    public static void start(Context context, long liveId, int color) {
        Intent intent = getLiveIntent(context, liveId);
        intent.putExtra(KEY_BUNDLE_COLOR, color);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_live;
    }

    @Override
    public void initViews() {
        noConnectionView = findViewById(R.id.no_connection_layout);
    }

    /**
     * Left empty: ActivityBase calls it only when the window has an action bar, and this layout
     * relies on the fragment's toolbar instead.
     */
    @Override
    public void setupActionBar(ActionBar actionBar) {
    }

    @Override
    public void loadContent() {
        // The fragment is retained, so after a configuration change it is already in place.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_activity_live_container) != null) {
            return;
        }
        // A missing id reads as 0.
        long liveId = getIntent().getLongExtra(KEY_BUNDLE_LIVE_ID, 0);
        // hasExtra separates no colour from a colour of 0: start(ctx, 5) yields newInstance(5),
        // while start(ctx, 5, 0) yields newInstance(5, 0).
        FragmentLiveRelation fragment = getIntent().hasExtra(KEY_BUNDLE_COLOR) ?
                FragmentLiveRelation.newInstance(liveId, getIntent().getIntExtra(KEY_BUNDLE_COLOR, 0)) :
                FragmentLiveRelation.newInstance(liveId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_activity_live_container, fragment)
                .commit();
    }

    @Override
    public View getSnackbarView() {
        // The no-connection layout found in initViews anchors every snackbar of this screen.
        return noConnectionView;
    }

    @Override
    public EnumSet getHandledEvents() {
        return null;
    }

    @Override
    public void onIncomingEvent(Enum event, Object data) {
    }
}
