/*
 * Splash screen that starts loading categories and a material list, then moves on to the main or
 * no-connection screen after about one second. onResume records the start time. When online, it
 * starts the loads without a handler and schedules openMain. When offline, it requests a
 * non-forced list through materialsHandler, whose result picks the next screen. Category events
 * add a request for the promoted category's list. onPause drops pending runnables, and the
 * finished flag stops navigation once back has been pressed.
 */
package pl.wp.sport.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;

import java.util.EnumSet;
import java.util.List;

import pl.wp.sport.ApplicationSport;
import pl.wp.sport.R;
import pl.wp.sport.activity.base.ActivityBase;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.model.Material;

/**
 * Displays splash screen and preloads categories and materials.
 */
public class ActivitySplash extends ActivityBase {

    /**
     * Taken from elapsedRealtime at each resume, so the one-second wait is not affected by
     * wall-clock changes.
     */
    private long startTime;

    /**
     * Set on back press; openMain and openNoConnection do nothing once it is true.
     */
    private boolean finished;

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_splash;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        startTime = SystemClock.elapsedRealtime();

        if (ApplicationSport.isNetworkConnected()) {
            ApplicationSport.getMaterialManager().fetchCategoriesList();
            // No handler is given, so this forced request only preloads; the splash moves on by
            // timer, not by its result.
            ApplicationSport.getMaterialManager().getMaterialList(1035299L, 1, null, true);

            // The wait is one second minus the time already spent here; for example, 150 ms spent
            // on the requests above leaves a delay of 850.
            final long delay = 1000 - (SystemClock.elapsedRealtime() - startTime);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMain();
                }
            }, delay);
        } else {
            // Offline, a non-forced request goes through materialsHandler, which decides which
            // screen follows.
            ApplicationSport.getMaterialManager().getMaterialList(1035299L, 1, materialsHandler, false);
        }
    }

    /**
     * finish removes the splash, so back from the main screen does not return here.
     */
    private void openMain() {
        if (!finished) {
            startActivity(new Intent(getApplicationContext(), ActivityMain.class));
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        }
    }

    private void openNoConnection() {
        if (!finished) {
            startActivity(new Intent(getApplicationContext(), ActivityNoConnection.class));
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        }
    }

    private final IDataHandler<List<Material>> materialsHandler = new IDataHandler<List<Material>>() {

        @Override
        public void onData(final List<Material> data, final Source source) {
            handleMaterials(data, source);
        }

        public void handleMaterials(final List<Material> data, final Source source) {
            // Measured from startTime, so cache loading time counts too; for example, 400 ms
            // elapsed gives a 600 ms wait.
            final long delay = 1000 - (SystemClock.elapsedRealtime() - startTime);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty list means nothing to show without a network, so the no-connection
                    // screen opens instead.
                    if (data.isEmpty()) {
                        openNoConnection();
                    } else {
                        openMain();
                    }
                }
            }, delay);
        }

        @Override
        public void onError(Exception e, Source source) {
        }
    };

    @Override
    public void setupActionBar(ActionBar actionBar) {

    }

    @Override
    public EnumSet getHandledEvents() {
        return EnumSet.of(
                ADataManager.EnumEvent.CATEGORIES_FETCHED,
                ADataManager.EnumEvent.CATEGORIES_UPDATED
        );
    }

    @Override
    public void onIncomingEvent(Enum eventType, final Object data) {
        log.d("onIncomingEvent " + eventType);
        switch ((ADataManager.EnumEvent) eventType) {
            case CATEGORIES_FETCHED:
            case CATEGORIES_UPDATED:
                // When categories arrive online, the first page of the promoted category's
                // materials is requested for preloading.
                if (ApplicationSport.isNetworkConnected()) {
                    long id = ApplicationSport.getMaterialManager().getPromotedCategory().getCategoryId();
                    ApplicationSport.getMaterialManager().getMaterialList(id, 1, null, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending navigation runnables so no screen opens while paused; the next onResume
        // schedules them again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super, so any runnable that still runs will find the flag and skip navigation.
        finished = true;
    }
}
