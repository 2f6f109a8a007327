/*
 * X509 trust manager that hands every check to the platform's default X509 trust manager, looked
 * up again on each call. Security exceptions from a check are rethrown through rethrow, so the
 * overriding methods need no throws clause while callers still receive the same exception.
 * getAcceptedIssuers returns an empty array when no platform manager can be obtained.
 */
package app.call2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager
{
    /**
     * Returns the first X509 manager from the default factory initialised with the default trust
     * store, and throws KeyStoreException when there is none.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore)null);
        for (final TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager)trustManager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    @Override
    public final void checkClientTrusted(final X509Certificate[] array, final String s) {
        try {
            platformTrustManager().checkClientTrusted(array, s);
        }
        catch (GeneralSecurityException ex) {
            TrustAllManager.<RuntimeException>rethrow(ex);
        }
    }
    
    @Override
    public final void checkServerTrusted(final X509Certificate[] array, final String s) {
        try {
            platformTrustManager().checkServerTrusted(array, s);
        }
        catch (GeneralSecurityException ex) {
            TrustAllManager.<RuntimeException>rethrow(ex);
        }
    }
    
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        }
        catch (GeneralSecurityException ex) {
            return new X509Certificate[0];
        }
    }
}
