package pl.wp.sport.results;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.stub.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Results, schedules, tables, TV and alarms, run from ApplicationSport against the local content
 * server serving stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ResultsTestBase {
    static ContentServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ContentServer(new File("stubs/data"), 0);
        System.setProperty(EndpointConfig.SERVER_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
        System.clearProperty(EndpointConfig.SERVER_PROPERTY);
    }

    /**
     * ManagerEvent and the support library's SnackbarManager are static singletons: screens of an
     * earlier test would still get events, and a snackbar of theirs would hold back every later one.
     */
    @Before
    public void resetSingletons() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(ManagerEvent.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager", null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    interface Condition {
        boolean holds();
    }

    /** Idles the main looper (the managers post their answers to it) until the condition holds. */
    static void until(Condition condition) {
        for (int i = 0; !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 1000) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first fragment of the type in the manager or, depth first, its children. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            if (f.isAdded()) {
                T child = fragment(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    static XdList list(Fragment f) {
        return find(f.getView(), XdList.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cells a list fragment shows. */
    static List<IXdCell> cells(Fragment f) {
        List<IXdCell> cells = new ArrayList<>();
        XdList list = list(f);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            cells.add((IXdCell) list.getAdapter().getItem(i));
        }
        return cells;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> cells(Fragment f, Class<T> type) {
        List<T> of = new ArrayList<>();
        for (IXdCell c : cells(f)) {
            if (type.isInstance(c)) {
                of.add((T) c);
            }
        }
        return of;
    }

    /** The cell drawn as the list draws it. */
    static View view(Fragment f, IXdCell cell) {
        XdList list = list(f);
        return cell.getView(LayoutInflater.from(f.getActivity()), list, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
