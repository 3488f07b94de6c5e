package pl.wp.sport.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.wp.sport.AppTestBase;
import pl.wp.sport.service.LiveWebSocketService;
import pl.wp.sport.stub.ContentServer;
import pl.wp.sport.util.DataSyncStarter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app (ApplicationSport from the manifest) against a local content server serving stubs/data,
 * with its socket channels; the server setting is made before the app is created.
 */
public abstract class LiveTestBase extends AppTestBase {
    static final List<LiveWebSocketService> services = new ArrayList<>();

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private static ContentServer closed;

    /** Each test gets a fresh server, on the port the app was set to. */
    @Before
    public void freshServer() throws IOException {
        if (server == closed) {
            server = new ContentServer(new File("stubs/data"), server.getPort());
        }
    }

    /** Closes the screens and the services, and with them their sockets, then the server. */
    @After
    public void closeAll() throws IOException {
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
            closed = server;
        }
    }

    /** Starts a screen from an intent, as the system would. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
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
