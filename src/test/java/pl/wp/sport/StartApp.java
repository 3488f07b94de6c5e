/*
 * Starts the app by hand under Robolectric against local content and beacon servers and prints
 * what its first screens show. startServers sets both server URLs as system properties before the
 * test runs, so the application built for start() reads them. start() opens the launch activity,
 * lets it load, prints its tabs and visible text, then moves to the activity it started. It
 * follows at most three screens. The OUT stream is captured before the app takes over System.out.
 */
package pl.wp.sport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;

import com.dorratra.beaconserver.BeaconServer;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.stub.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the local content and beacon servers on this machine, points the app's
 * settings at them, then starts ApplicationSport and the launcher activity under Robolectric (the app's host here)
 * and prints what each screen it opens shows. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The app's XdLog turns System.out into its log, so the screens are printed on the stream the run began with. */
    private static final PrintStream OUT = System.out;
    private static ContentServer content;
    private static BeaconServer beacons;

    @BeforeClass
    public static void startServers() throws Exception {
        // The start.data and start.port properties can replace the data folder and the port;
        // without them, the stubs/data folder and port 0 are used.
        content = new ContentServer(new File(System.getProperty("start.data", "stubs/data")),
                Integer.getInteger("start.port", 0));
        beacons = new BeaconServer(0);
        System.setProperty(EndpointConfig.SERVER_PROPERTY, content.getBaseUrl());
        System.setProperty("com.dorratra.serverUrl", beacons.getBaseUrl());
        OUT.println("content server: " + content.getBaseUrl() + "  beacon server: " + beacons.getBaseUrl());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        content.close();
        beacons.close();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OUT.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Each screen is the activity the previous one started, and the loop ends early when none
        // was started.
        for (int screen = 0; intent != null && screen < 3; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Forty steps of 100 ms give each screen 4 s of looper time. The 25 ms real sleep per
            // step, 1 s in all, lets the server and worker threads answer and post back.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
            }
            OUT.println("== " + type.getSimpleName());
            if (activity instanceof AppCompatActivity) {
                ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (bar != null) {
                    for (int t = 0; t < bar.getTabCount(); t++) {
                        OUT.println("tab: " + bar.getTabAt(t).getText());
                    }
                }
            }
            print(activity.getWindow().getDecorView());
            // Only the next started activity is taken; any other activities started by the same
            // screen are left unread.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * Walks depth first. A view that is not VISIBLE is skipped together with all its children, and
     * only non-empty TextView text is printed, indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            OUT.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
