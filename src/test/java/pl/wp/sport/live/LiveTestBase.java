package pl.wp.sport.live;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.service.LiveWebSocketService;
import pl.wp.sport.stub.ContentServer;
import pl.wp.sport.util.DataSyncStarter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app (ApplicationSport from the manifest) against a local content server serving stubs/data,
 * with its socket channels; the server setting is made before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTestBase {
    static ContentServer server;
    static final List<LiveWebSocketService> services = new ArrayList<>();

    private final List<ActivityController<?>> opened = new ArrayList<>();

    private static int port;

    /** The setting is made before the first app is created; each test then gets a fresh server on that port. */
    @BeforeClass
    public static void setServer() throws IOException {
        server = new ContentServer(new File("stubs/data"), 0);
        port = server.getPort();
        System.setProperty(EndpointConfig.SERVER_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void clearServer() {
        System.clearProperty(EndpointConfig.SERVER_PROPERTY);
    }

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = new ContentServer(new File("stubs/data"), port);
        }
    }

    /** Closes the screens and the services, and with them their sockets, then the server. */
    @After
    public void stopServer() throws IOException {
        try {
            for (ActivityController<?> c : opened) {
                c.pause().stop().destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            for (LiveWebSocketService service : services) {
                service.onDestroy();
            }
            services.clear();
            server.close();
            server = null;
        }
    }

    /** Starts a screen from an intent, as the system would. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    interface Condition {
        boolean holds();
    }

    /** Idles the main looper (sockets and managers post to it) until the condition holds. */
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

    /** The live socket service as the app starts it (DataSyncStarter, from the main screen). */
    static LiveWebSocketService startSocketService() {
        shadowOf(app()).clearStartedServices(); // ApplicationSport also starts the beacon SDK's service
        DataSyncStarter.start(app(), false, false);
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService(); // Pushwoosh starts its own ones first
        } while (!LiveWebSocketService.class.getName().equals(intent.getComponent().getClassName()));
        LiveWebSocketService service = Robolectric.buildService(LiveWebSocketService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        services.add(service); // the system holds a started service; ManagerEvent holds its clients weakly
        return service;
    }

    /** Sends a message to a channel once a client listens on it; the server merges it into what it stores. */
    static void publish(String channel, String json) {
        until(() -> server.publish(channel, json) > 0);
    }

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

    /** All the text shown under a view, list rows included, one piece a line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
