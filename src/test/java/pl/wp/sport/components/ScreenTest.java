package pl.wp.sport.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import pl.wp.android.tools.components.XdList;
import pl.wp.android.tools.components.cells.IXdCell;
import pl.wp.sport.cells.NewsCell;
import pl.wp.sport.data.model.Material;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens of the start, the main screen and the category screen, run from ApplicationSport against
 * a local content server serving stubs/data (the server setting is made before the app is created).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static ContentServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ContentServer(new File("stubs/data"), 0);
        System.setProperty(EndpointConfig.SERVER_PROPERTY, server.getBaseUrl());
        // bound services (the beacon SDK's scanner) are really created, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
        System.clearProperty(EndpointConfig.SERVER_PROPERTY);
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
            if (i > 2000) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the main looper's clock run, e.g. past a screen's delay. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started, waiting for it; null if none came. */
    static Intent started() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertStarted(Class<? extends Activity> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    static Intent started(Class<? extends Activity> type) {
        Intent next = started();
        assertStarted(type, next);
        return next;
    }

    /** Turns the connection on or off, as the system announces it. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static XdList list(Fragment fragment) {
        return find(fragment.getView(), XdList.class);
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cells a list shows (its adapter's items). */
    static List<Object> cells(XdList list) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            cells.add(list.getItemAtPosition(i));
        }
        return cells;
    }

    static int count(XdList list, Class<?> cellType) {
        int n = 0;
        for (Object cell : cells(list)) {
            n += cellType.isInstance(cell) ? 1 : 0;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static <T> T first(XdList list, Class<T> cellType) {
        for (Object cell : cells(list)) {
            if (cellType.isInstance(cell)) {
                return (T) cell;
            }
        }
        throw new AssertionError("no " + cellType.getSimpleName());
    }

    /** The cell drawn as the list draws it. */
    static View view(XdList list, Object cell) {
        return ((IXdCell) cell).getView(LayoutInflater.from(list.getContext()), list, list);
    }

    /** Taps a view of the cell as drawn (a button, or the row where the cell handles taps itself). */
    static void click(XdList list, Object cell, int viewId) {
        view(list, cell).findViewById(viewId).performClick();
    }

    /** The material of the list's first news row. */
    static Material firstNews(XdList list) {
        for (Object cell : cells(list)) {
            if (cell instanceof NewsCell) {
                return (Material) ((NewsCell) cell).getTag();
            }
        }
        return null;
    }

    /** Taps the first cell of that type (and index among them), as the list reports a row tap. */
    static void tap(XdList list, Class<?> cellType, int index) {
        List<Object> cells = cells(list);
        for (int i = 0; i < cells.size(); i++) {
            if (cellType.isInstance(cells.get(i)) && index-- == 0) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + cellType.getSimpleName());
    }

    /** Stores documents on the server, as a POST to the path they are read from. */
    static void post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    static String get(String path) throws IOException {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Hands what a manager delivers to the consumer. */
    static class Data<T> implements IDataHandler<T> {
        private final Consumer<T> consumer;

        Data(Consumer<T> consumer) {
            this.consumer = consumer;
        }

        @Override
        public void onData(T data, Source source) {
            consumer.accept(data);
        }

        @Override
        public void onError(Exception e, Source source) {
        }
    }

    /** A valid article for the news stream, published minutesAgo before now. */
    static String article(long id, String title, long minutesAgo) {
        return "{\"id\":" + id + ",\"type\":\"article\",\"title\":\"" + title + "\",\"published\":"
                + (System.currentTimeMillis() / 1000 - minutesAgo * 60)
                + ",\"url\":\"http://127.0.0.1/" + id + "\",\"content\":[{\"data\":\"<p>" + title + "</p>\"}]}";
    }
}
