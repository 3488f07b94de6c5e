package pl.wp.sport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.components.XdList;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app (ApplicationSport from the manifest) against a local content server serving stubs/data; the
 * server setting is made before the app is created. With the helpers the screen and data tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ContentServer server;

    /** A wait's step: idles the main looper (managers, sockets and the app's threads post to it), then pauses. */
    public static final Runnable IDLE = () -> {
        shadowOf(Looper.getMainLooper()).idle();
        pause();
    };

    /** How the waits of this class let the app work; a class whose screens need the clock to move sets another. */
    protected static Runnable step = IDLE;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ContentServer(new File("stubs/data"), 0);
        System.setProperty(EndpointConfig.SERVER_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
        System.clearProperty(EndpointConfig.SERVER_PROPERTY);
        step = IDLE;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void until(BooleanSupplier condition) {
        until(step, condition);
    }

    /** Runs the step until the condition holds; fails once 30 s have passed (real time: CI may have 2 cores). */
    public static void until(Runnable step, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            step.run();
        }
    }

    /** Gives the app's and the servers' threads 5 ms. */
    public static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started, waiting for it. */
    public static Intent started() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static Intent started(Class<? extends Activity> type) {
        Intent next = started();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Turns the connection on or off, as the system announces it. */
    public static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a document on the server, as a POST to the path it is read from. */
    public static void post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    public static XdList list(Fragment fragment) {
        return find(fragment.getView(), XdList.class);
    }

    /** The first view of the type under the view, depth first. */
    public static <V extends View> V find(View view, Class<V> type) {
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

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The manager events raised while it lives. */
    public static class Events implements IManagerEventClient {
        public final List<Enum> seen = new ArrayList<>();

        public Events() {
            ManagerEvent.getInstance().addClient(this);
        }

        @Override public void onIncomingEvent(Enum what, Object data) { seen.add(what); }
        @Override public EnumSet getHandledEvents() { return EnumSet.allOf(ADataManager.EnumEvent.class); }
    }

    /**
     * What a manager posts to its handler, in order; held by the test, as the managers hold their
     * handlers only weakly. await idles the main looper until it arrived.
     */
    public static class Got<T> implements IDataHandler<T> {
        public final List<T> data = new ArrayList<>();
        public final List<Source> sources = new ArrayList<>();
        public final List<Exception> errors = new ArrayList<>();

        @Override
        public void onData(T object, Source source) {
            data.add(object);
            sources.add(source);
        }

        @Override
        public void onError(Exception ex, Source source) {
            errors.add(ex);
        }

        /** The n-th onData (1 = first). */
        public T await(int n) {
            until(() -> data.size() >= n);
            return data.get(n - 1);
        }

        public T await() {
            return await(1);
        }

        public Source source() {
            return sources.get(sources.size() - 1);
        }
    }
}
