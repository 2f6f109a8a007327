/*
 * Sends JSON requests either over the shared WebSocket channel held by BroadcastController or as
 * HTTP POSTs through one cached OkHttpClient. send uses the socket path when the device has an API
 * key. It registers the listener under the request id and opens the socket on demand. Any failure
 * on that path falls back to post through a kind-0 TaskCallback. post replaces the shared client
 * under clientLock whenever the scheme switches between https and http. It then enqueues the call
 * with an ActionDispatcher that is given the listener.
 */
package app.call2;

import app.base2.SessionState;
import app.broadcast2.BroadcastController;
import app.call.ActionDispatcher;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class HttpSender
{
    public static final MediaType jsonType;
    /**
     * Shared by all senders; usingTls records whether it was built for https, so post knows when
     * to replace it.
     */
    public static OkHttpClient httpClient;
    public static boolean usingTls;
    public static final Object clientLock;
    
    static {
        clientLock = new Object();
        jsonType = MediaType.parse("application/json; charset=utf-8");
    }
    
    public static OkHttpClient buildClient(final String s) {
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore)null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext instance = SSLContext.getInstance("SSL");
            instance.init(null, trustManagers, new SecureRandom());
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(instance.getSocketFactory(), (X509TrustManager)trustManagers[0]);
            // Host part of the URL after "https://"
            final String substring = s.substring(8);
            String substring2;
            // The host ends at the first colon (before a port) or, failing that, at the first
            // slash. After the prefix, "media:8443/api" gives "media", "media/api" also gives
            // "media", and "media" stays whole.
            if (substring.indexOf(":") != -1) {
                substring2 = substring.substring(0, substring.indexOf(":"));
            }
            else if (substring.indexOf("/") != -1) {
                substring2 = substring.substring(0, substring.indexOf("/"));
            }
            else {
                substring2 = substring;
            }
            builder.hostnameVerifier(new HostMatcher(substring2));
            return builder.build();
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
            return new OkHttpClient.Builder().build();
        }
    }
    
    /**
     * n is the request id: it keys responseListener in the controller's dataSource map, and the
     * kind-1 failure path removes that entry again.
     */
    public final void send(final Long n, final String s, final JSONObject jsonObject, final ResponseListener responseListener) {
        final String apiKey = SessionState.DEFAULT.settings.getDevice().getApiKey();
        // Without an API key the socket path is skipped and the request goes straight out over
        // HTTP.
        if (AppUtils.isNullOrEmpty(apiKey)) {
            this.post(s, jsonObject, responseListener);
            return;
        }
        // Creates the shared controller lazily, with an empty listener map.
        if (BroadcastController.sharedInstance == null) {
            final BroadcastController sharedInstance = new BroadcastController(2);
            sharedInstance.dataSource = new HashMap();
            BroadcastController.sharedInstance = sharedInstance;
        }
        final BroadcastController sharedInstance2 = BroadcastController.sharedInstance;
        // Fallback for every failure on this path: it posts the same request over HTTP with the
        // same listener.
        final TaskCallback taskCallback = new TaskCallback(this, s, jsonObject, responseListener, 0);
        sharedInstance2.getClass();
        try {
            sharedInstance2.replaceHost(s, apiKey);
            final String helper = (String)sharedInstance2.helper;
            // An open socket that was used under a different API key is closed before the new key
            // is stored.
            if (helper != null && !helper.equals(apiKey) && sharedInstance2.holder != null && ((SignalSocket)sharedInstance2.holder).isOpen()) {
                ((SignalSocket)sharedInstance2.holder).close();
            }
            sharedInstance2.helper = apiKey;
            BroadcastController.appendUrlParams(s, jsonObject, n);
            ((HashMap)sharedInstance2.dataSource).put(n, responseListener);
            // With no open socket, the request is sent by the kind-1 callback once the socket
            // opens; otherwise it goes out at once.
            if (sharedInstance2.holder == null || !((SignalSocket)sharedInstance2.holder).isOpen()) {
                sharedInstance2.connect(new TaskCallback(sharedInstance2, jsonObject, taskCallback, n));
                return;
            }
            sharedInstance2.sendCompressed(jsonObject);
        }
        catch (Exception ex) {
            // Any exception on the socket path sends the request over HTTP instead.
            taskCallback.onFailed(new Object[0]);
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    public final void post(final String s, final JSONObject jsonObject, final ResponseListener responseListener) {
        final boolean startsWith = s.startsWith("https://");
        final OkHttpClient client;
        synchronized (HttpSender.clientLock) {
            // The cached client is dropped when the scheme changes. For example, an https call
            // after http calls rebuilds it with the TLS setup, and the next http call rebuilds a
            // plain client again.
            if (HttpSender.usingTls != startsWith) {
                HttpSender.httpClient = null;
            }
            if (HttpSender.httpClient == null) {
                OkHttpClient httpClient;
                if (startsWith) {
                    httpClient = buildClient(s);
                }
                else {
                    httpClient = new OkHttpClient.Builder().build();
                }
                HttpSender.httpClient = httpClient;
                HttpSender.usingTls = startsWith;
            }
            // Read under the lock, so this call uses one consistent client even if another thread
            // replaces the shared one afterwards.
            client = HttpSender.httpClient;
        }
        final RequestBody create = RequestBody.create(jsonObject.toString(), HttpSender.jsonType);
        final Request build = new Request.Builder().url(s).post(create).build();
        client.newCall(build).enqueue(new ActionDispatcher(this, 13, responseListener, false));
    }
}
