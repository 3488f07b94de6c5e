package pl.wp.sport.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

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
import java.time.Duration;

import pl.wp.sport.data.handler.IDataHandler;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.stub.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading screens run from ApplicationSport against a local content server serving stubs/data
 * (the server setting is made before the app is created).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ArticleTestBase {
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

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper (the managers post their answers to it) until the condition holds. Its
     * clock moves on too, as delayed messages (Picasso's batches of loaded images) wait for it.
     */
    static void until(Condition condition) {
        for (int i = 0; !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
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

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started. */
    static Intent started(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Turns the connection on or off, as the system announces it. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a manager delivers; held here, as the managers hold their handlers only weakly. */
    static class Fetch<T> implements IDataHandler<T> {
        private T data;

        @Override
        public void onData(T data, Source source) {
            this.data = data;
        }

        @Override
        public void onError(Exception e, Source source) {
        }

        T await() {
            until(() -> data != null);
            return data;
        }
    }

    /** Stores a document on the server, as a POST to the path it is read from. */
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

    /** A gallery of that many photos (photo i named "Zdjęcie i"), plus social posts given as HTML. */
    static String gallery(long id, int photos, String... social) {
        StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"type\":\"gallery\",\"title\":\"Galeria " + id
                + "\",\"url\":\"{{base}}/www/" + id + ".html\",\"published\":1,"
                + "\"categories\":[{\"categoryId\":1010,\"name\":\"Piłka nożna\",\"colour\":\"#43A52A\"}],\"gallery\":[");
        for (int i = 1; i <= photos; i++) {
            json.append(i > 1 ? "," : "").append("{\"url\":\"{{base}}/img/photo").append(1 + i % 2)
                    .append(".png?").append(i).append("\",\"width\":8,\"height\":8,\"name\":\"Zdjęcie ").append(i)
                    .append("\",\"content\":\"<b>opis ").append(i).append("</b>\"}");
        }
        for (String html : social) {
            json.append(",{\"content\":\"").append(html.replace("\"", "\\\"")).append("\"}");
        }
        return json.append("]}").toString();
    }
}
