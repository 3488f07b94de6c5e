/*
 * Builds the OkHttp client with fixed ten-second connect, read and write timeouts, a header
 * interceptor and a logging interceptor. An explicit SSL socket factory is installed only on API
 * 17, built from the platform's default X509 trust manager; on other versions OkHttp's own TLS
 * defaults stay. Each request passes through HeaderInterceptor, which copies the cookies held by
 * SaggitariusCookiesMergingHelper into a Cookie header and sets Accept to JSON before the call
 * proceeds.
 */
package pl.wp.sport.data.retrofit;

import android.content.Context;
import android.os.Build;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import pl.gwp.saggitarius.cookies.SaggitariusCookiesMergingHelper;

public final class HttpClientBuilder {

    private HttpClientBuilder() {
    }

    public static OkHttpClient build(Context context) {
        // Interceptors run in the order they are added, so the logging interceptor sees the
        // request after HeaderInterceptor has set its headers.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor(context))
                .addInterceptor(new HttpLoggingInterceptor());

        // Has to come before build(), because the client takes its settings from the builder at
        // that moment.
        setTrustAllCerts(clientBuilder);

        return clientBuilder.build();
    }

    private static void setTrustAllCerts(OkHttpClient.Builder httpClientBuilder) {
        // On API 17 only: use an explicit SSL context backed by the platform's default trust manager
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            X509TrustManager trustManager = null;
            SSLSocketFactory sslSocketFactory;

            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                // Only the first X509TrustManager is kept; OkHttp needs this concrete type next to
                // the socket factory.
                for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
                // With no X509 manager the builder is left unchanged, so OkHttp keeps its default
                // TLS setup.
                if (trustManager == null) {
                    return;
                }

                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                // On any of these failures the stack trace is printed and the builder keeps its
                // defaults; the client is still built.
                e.printStackTrace();
                return;
            }

            // Passing the same trust manager lets OkHttp check certificate chains against the
            // store the socket factory was built from.
            httpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        }
    }

    private static class HeaderInterceptor implements Interceptor {
        private Context mContext;

        public HeaderInterceptor(Context context) {
            mContext = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder newRequest = chain.request().newBuilder();

            // Cookies are read again on every request, so changes in the helper reach the next
            // call without rebuilding the client.
            Map<String, String> cookies = SaggitariusCookiesMergingHelper.getCookies();
            if (cookies != null) {
                StringBuilder cookieHeader = new StringBuilder();
                for (String key : cookies.keySet()) {
                    // One entry per cookie, formatted as key=value and joined into a single header.
                    if (cookieHeader.length() > 0) {
                        // The separator goes only between pairs: {a=1, b=2} yields a=1; b=2, in
                        // the order of the map's key set.
                        cookieHeader.append("; ");
                    }
                    cookieHeader.append(key).append("=").append(cookies.get(key));
                }
                // An empty map leaves the builder empty, and then no Cookie header is added.
                if (cookieHeader.length() > 0) {
                    // addHeader appends, so a Cookie header already on the incoming request stays
                    // beside this one.
                    newRequest.addHeader("Cookie", cookieHeader.toString());
                }
            }

            // header() replaces any Accept value the caller set, so every request asks for JSON.
            newRequest.header("Accept", "application/json");
            return chain.proceed(newRequest.build());
        }
    }
}
