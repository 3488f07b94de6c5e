package pl.wp.sport.data.provider;

/**
 * Class is responsible for keeping all uri to the different files and web services
 */
public class EndpointConfig {

    public static final String DEBUG_ENDPOINT = "http://devhost.example:8080/";
    /**
     * Used as the Retrofit base URL by every provider here; Retrofit requires it to end with a
     * slash.
     */
    public static final String PRODUCTION_ENDPOINT = "https://newsportal.example/";


    public static final String PROD_WEB_SOCKET_LIVE_BLOG = "ws://stream.newsportal.example/ws/sfapi_liveblog_";
    public static final String PROD_WEB_SOCKET_LIVE_RELATION = "ws://stream.newsportal.example/ws/sfapi_live_";


    /**
     * Both debug sockets share one URL.
     */
    public static final String DEBUG_WEB_SOCKET_LIVE_BLOG = "ws://pushstream.example/ws/test";
    public static final String DEBUG_WEB_SOCKET_LIVE_RELATION = "ws://pushstream.example/ws/test";
}
