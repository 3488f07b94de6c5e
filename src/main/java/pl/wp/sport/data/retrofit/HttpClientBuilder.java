package pl.wp.sport.data.retrofit;

import android.content.Context;
import android.os.Build;

import c.ab;
import c.t;
import c.w;
import c.z;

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

    /**
     * Each call builds a new client; every request it sends passes through HeaderInterceptor.
     */
    public static w build(Context context) {
        w.a_2 clientBuilder = new w.a_2()
                .a(10L, TimeUnit.SECONDS)
                .b(10L, TimeUnit.SECONDS)
                .c(10L, TimeUnit.SECONDS)
                .a(new HeaderInterceptor(context))
                .a(new c.b.a_2());

        // This changes the builder only on API 17; on other versions it is left as configured
        // above.
        setTrustAllCerts(clientBuilder);

        return clientBuilder.a();
    }

    /**
     * Leaves the builder untouched if no X509TrustManager is found or any setup step throws.
     */
    private static void setTrustAllCerts(w.a_2 httpClientBuilder) {
        // On API 17 only: use an explicit SSL context backed by the platform's default trust manager
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            X509TrustManager trustManager = null;
            SSLSocketFactory sslSocketFactory;

            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                trustManagerFactory.init((KeyStore) null);
                // Only the first X509TrustManager is used; any others are ignored.
                for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
                if (trustManager == null) {
                    return;
                }

                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
                return;
            }

            // The socket factory and the trust manager come from the same SSLContext setup and
            // must be passed as a pair.
            httpClientBuilder.a(sslSocketFactory, trustManager);
        }
    }

    private static class HeaderInterceptor implements t {
        private Context mContext;

        public HeaderInterceptor(Context context) {
            mContext = context;
        }

        @Override
        public ab intercept(t.a_2 chain) throws IOException {
            z.a_2 newRequest = chain.a().e();

            // Cookies are read again on every request, so changes show up on the next call; a null
            // map adds nothing.
            Map<String, String> cookies = SaggitariusCookiesMergingHelper.getCookies();
            if (cookies != null) {
                for (String key : cookies.keySet()) {
                    // One call per cookie entry, formatted as key=value.
                    newRequest.b("Cookie", key + "=" + cookies.get(key));
                }
            }

            newRequest.a("Accept", "application/json");
            return chain.a(newRequest.a());
        }
    }
}
