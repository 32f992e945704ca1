/*
 * Builds OkHttp clients that all share 60-second connect, read and write timeouts. They come in
 * two kinds: one left on OkHttp's own TLS setup, and one given an explicit socket factory, trust
 * manager and hostname verifier. On the explicit path, every certificate check in the wrapper
 * trust manager is passed to the platform's default X509TrustManager, which is looked up again on
 * each call. Host names go to HttpsURLConnection's default verifier. Any exception while building
 * the explicit client is logged and turns into a null result instead of propagating.
 */
package net.veltanix;

import logging.Log2;

import android.annotation.SuppressLint;

import okhttp3.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllClientFactory {

    private static OkHttpClient buildDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        applyTimeouts(builder);
        applyDefaults(builder);
        return builder.build();
    }

    /**
     * When customTrust is true the result is null if the SSL setup fails, so callers must handle a
     * null client on that path.
     */
    public static OkHttpClient createClient(boolean customTrust) {
        // Only the true branch can yield null. The false branch builds with the same timeouts and
        // no TLS customisation.
        if(customTrust) return buildCustomTrustClient();
        else return buildDefaultClient();
    }

    // Checks certificates and host names against the platform defaults; returns null if the SSL setup fails.
    private static OkHttpClient buildCustomTrustClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // createPlatformTrustManagers runs twice here, once inside the socket factory and once
            // for OkHttp, so each receives its own wrapper instance. Both wrappers delegate to the
            // same platform lookup. The cast holds because the array's single element is an
            // X509TrustManager.
            builder.sslSocketFactory(createPlatformTrustSocketFactory(), (X509TrustManager)createPlatformTrustManagers()[0]);
            builder.hostnameVerifier((hostname, sslSession) -> verifyHost(hostname, sslSession));
            applyTimeouts(builder);
            applyDefaults(builder);
            return  builder.build();
        }
        catch (Exception e) {
            // This catch also covers the checked KeyManagementException and
            // NoSuchAlgorithmException from creating the socket factory.
            Log2.error(e);
            return null;
        }

    }

    public static SSLSocketFactory createPlatformTrustSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // The trust managers passed here decide which server chains the resulting sockets accept.
        // A fresh SecureRandom seeds each new context.
        sslContext.init(null, createPlatformTrustManagers(), new SecureRandom());
        return sslContext.getSocketFactory();
    }

    @SuppressLint({"TrustAllX509TrustManager", "CustomX509TrustManager"})
    public static TrustManager[] createPlatformTrustManagers() {
        // Returns a one-element array whose manager holds no state. Because the platform manager
        // is resolved on every check, a lookup failure shows up as a CertificateException during
        // the handshake, not when this array is built.
        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platformTrustManager().checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platformTrustManager().checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // getAcceptedIssuers cannot throw a checked exception, so a failed lookup yields
                // an empty array instead.
                try {
                    return platformTrustManager().getAcceptedIssuers();
                }
                catch (CertificateException e) {
                    return new X509Certificate[0];
                }
            }
        }};
    }

    /**
     * Passing a null KeyStore makes the default factory use the platform's default trust store,
     * and the first X509TrustManager it offers is returned. Security exceptions are wrapped so
     * callers only see CertificateException, and a factory with no X509 manager also ends in one.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        }
        catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    private static void applyTimeouts(OkHttpClient.Builder builder) {
        // Each of the three timeouts is 60 seconds, and both client kinds apply them.
        int connectTimeout = 60;
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        int readTimeout = 60;
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        int writeTimeout = 60;
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
    }

    private static void applyDefaults(OkHttpClient.Builder paramBuilder) {
    }

    /**
     * Uses the process-wide default verifier, so a verifier installed elsewhere with
     * HttpsURLConnection.setDefaultHostnameVerifier also applies to this client.
     */
    private static boolean verifyHost(String hostname, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
