package pl.wp.sport.util.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;

/**
 * Screen hits for a tabbed screen. The tab pages send their own hit when they become visible;
 * when the user comes back to the screen (any resume after the first) the selected tab is sent
 * again, under its name in lower case ("Newsy" is sent as "newsy").
 */
public class ScreenTracker implements Application.ActivityLifecycleCallbacks {

    private Activity activity;
    private boolean resumedBefore;

    /**
     * Follows the activity until it is destroyed. Attaching it again changes nothing.
     */
    public void attach(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        if (resumed != activity) {
            return;
        }
        if (resumedBefore) {
            String name = getSelectedTabName();
            if (name != null) {
                AnalyticsHelper.analSendScreenName(7, name);
            }
        }
        resumedBefore = true;
    }

    private String getSelectedTabName() {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null && actionBar.getSelectedTab() != null && actionBar.getSelectedTab().getText() != null) {
                return actionBar.getSelectedTab().getText().toString().toLowerCase(new Locale("pl"));
            }
        }
        return null;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
