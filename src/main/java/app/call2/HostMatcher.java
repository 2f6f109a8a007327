/*
 * Accepts a TLS hostname only when it equals the configured host (case ignored) and the platform's
 * default hostname verifier also accepts the session; any exception counts as a rejection.
 */
package app.call2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HostMatcher implements HostnameVerifier
{
    public final String host;
    
    public HostMatcher(final String host) {
        this.host = host;
    }
    
    @Override
    public final boolean verify(final String s, final SSLSession sslSession) {
        try {
            return s.equalsIgnoreCase(this.host) && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
        catch (Exception ex) {
            return false;
        }
    }
}
