package pl.wp.sport.data.provider;

/**
 * Class is responsible for keeping all uri to the different files and web services
 */
public class EndpointConfig {

    public static final String DEBUG_ENDPOINT = "http://devhost.example:8080/";
    /**
     * The Retrofit base URL of every provider when no server is set (see SERVER_PROPERTY); Retrofit
     * requires it to end with a slash.
     */
    public static final String PRODUCTION_ENDPOINT = "https://newsportal.example/";


    public static final String PROD_WEB_SOCKET_LIVE_BLOG = "ws://stream.newsportal.example/ws/sfapi_liveblog_";
    public static final String PROD_WEB_SOCKET_LIVE_RELATION = "ws://stream.newsportal.example/ws/sfapi_live_";


    /**
     * Both debug sockets share one URL.
     */
    public static final String DEBUG_WEB_SOCKET_LIVE_BLOG = "ws://pushstream.example/ws/test";
    public static final String DEBUG_WEB_SOCKET_LIVE_RELATION = "ws://pushstream.example/ws/test";

    public static final String PRODUCTION_UPDATE_ENDPOINT = "https://mobilestatus.example/";

    /**
     * The one setting for the servers: a base URL ending with a slash, e.g. "http://127.0.0.1:8080/", that REST,
     * the live sockets and the update check all go to. It is read each time a provider or URL is built; when it is
     * not set the production hosts above are used.
     */
    public static final String SERVER_PROPERTY = "sport.server";

    private static String getServer() {
        return System.getProperty(SERVER_PROPERTY);
    }

    /**
     * Retrofit base URL of every provider.
     */
    public static String getEndpoint() {
        return getServer() != null ? getServer() : PRODUCTION_ENDPOINT;
    }

    /**
     * Base URL of the update check.
     */
    public static String getUpdateEndpoint() {
        return getServer() != null ? getServer() : PRODUCTION_UPDATE_ENDPOINT;
    }

    /**
     * Live blog channel; the blog id is appended.
     */
    public static String getWebSocketLiveBlog() {
        return getWebSocket(PROD_WEB_SOCKET_LIVE_BLOG);
    }

    /**
     * Live relation channel; the live id is appended. The screen and the notifier use the same one.
     */
    public static String getWebSocketLiveRelation() {
        return getWebSocket(PROD_WEB_SOCKET_LIVE_RELATION);
    }

    // the production path on the chosen host: http becomes ws, https wss
    private static String getWebSocket(String production) {
        if (getServer() == null) {
            return production;
        }
        return getServer().replaceFirst("^http", "ws") + production.substring(production.indexOf("/ws/") + 1);
    }
}
