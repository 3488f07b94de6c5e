package pl.wp.sport.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import pl.gwp.saggitarius.statistics.AnalyticsHelper;
import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.auxiliary.XdLog;

/**
 * Base of the app's screens. onCreate sets the layout and then calls the hooks in this order:
 * initViews, setupActionBar (only when the window has an action bar, read after initViews so a
 * toolbar set there counts), loadContent. Events reach the screen between onResume and onPause.
 */
public abstract class ActivityBase extends AppCompatActivity implements IManagerEventClient {

    protected final XdLog log = XdLog.getInstance(this);

    /**
     * Main-thread handler behind the post helpers.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private boolean active;
    private boolean destroyed;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void setupActionBar(ActionBar actionBar);

    public abstract void loadContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setupActionBar(actionBar);
        }
        loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        ManagerEvent.getInstance().addClient(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        ManagerEvent.getInstance().removeReference(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Colours the status bar (Lollipop and later) with the screen's colour.
     */
    public void applyThemeColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public boolean postAction(Runnable action) {
        return handler.post(action);
    }

    public boolean postDelayed(Runnable action, long delayMillis) {
        return handler.postDelayed(action, delayMillis);
    }

    /**
     * Sends the screen name to the analytics.
     */
    public void trackScreen(String name) {
        AnalyticsHelper.analSendScreenName(7, name);
    }

    /**
     * Called when the user moves to another page or tab inside the screen. Screens override it to
     * react; the base does nothing.
     */
    public void onNavigationChanged() {
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
