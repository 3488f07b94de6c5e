package pl.wp.sport.data;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.stub.ContentServer;

import static org.junit.Assert.assertEquals;

/**
 * Runs the app (ApplicationSport from the manifest) against a local content server serving
 * stubs/data; the server setting is made before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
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
}
