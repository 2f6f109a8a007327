/*
 * Runs one server request and hands the parsed result to a callback. execute checks connectivity
 * and adds user and language query parameters for requests to the app's own servers. It may refuse
 * to send when memory is nearly exhausted or the booking has no nickname. Otherwise it calls
 * OkHttp synchronously and turns the body into a ServerResponse through
 * ResponseHandler2.parseResponse. deliverResult, which DispatchRunnable runs after execute,
 * attaches the extra arguments, calls the callback's onPostExecute, lets ResponseHandler2 react to
 * message ids and hides the progress bar.
 */
package app.chat.request;

import app.base2.ActivityStack;
import app.base2.LoginTask;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.security.SecurityUtilsKt;
import helpers.ValueUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ApiRequest2 {
    /**
     * Single-thread executor: work submitted here runs one task at a time, in submission order.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; DispatchRunnable posts deliverResult through it so callbacks and
     * UI work run on the main thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Receives onPostExecute with the request type and response; if it is null, deliverResult
     * throws inside its try and the error is only reported.
     */
    public ResponseHandler callback;
    /**
     * Copied onto each non-null response via setExtraArgs so the callback can read them.
     */
    public Object[] extraArgs;
    public ImageLoader requestManager;
    public boolean progressEnabled;
    /**
     * Checked by ImageLoader.needsUserParams, passed to the callback and handleError;
     * DispatchRunnable delivers type 52 on the calling thread instead of the main thread.
     */
    public int requestType;

    /**
     * A null response skips the callback and handleError but still hides the progress bar; an
     * exception thrown before hideProgressBar skips it and is reported.
     */
    public final void deliverResult(final ServerResponse serverResponse) {
        final int requestType = this.requestType;
        try {
            final ImageLoader requestManager = this.requestManager;
            if (serverResponse != null) {
                serverResponse.setExtraArgs(this.extraArgs);
                requestManager.getClass();
                // The callback runs before handleError, so it sees the response before any error
                // screen, toast or message appears.
                this.callback.onPostExecute((MainActivity)CallbackTask.getInstance().payload, requestType, serverResponse);
                ResponseHandler2 responseHandler2 = ResponseHandler2.INSTANCE;
                responseHandler2.handleError((MainActivity)CallbackTask.getInstance().payload, requestType, serverResponse);
            }
            ActivityStack.getTopActivity().hideProgressBar();
        } catch (final Exception ex) {
            CrashReporter.INSTANCE.report(ex, true);
        }
    }

    /**
     * Returns a ServerResponse(0) when offline and null when str is null; every other path ends in
     * parseResponse, with a null JSON object when the call is skipped or fails.
     */
    public final ServerResponse execute(final String str) throws JSONException {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager)((MainActivity)CallbackTask.getInstance().payload).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No connected network: tell the user, unless the top activity is paused, and return
        // without sending anything.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            final BaseActivity topActivity = ActivityStack.getTopActivity();
            if (!topActivity.isPaused())
                topActivity.showSnackBar(AppUtils.getString(R.string.app_no_internet));
            return new ServerResponse(0);
        }
        if (str != null) {
            if (progressEnabled && str.indexOf("/rest/counter/allcounts") == -1)
                ActivityStack.getTopActivity().showProgressBar();
            String s = str;
            // Only requests to the app's own servers carry the user parameters
            boolean secured;
            // Absolute URLs to other hosts go out unsecured with no extra parameters; relative
            // paths and URLs carrying either server marker are secured.
            if (str.startsWith("http") && !str.contains(".chatapp.example") && !str.contains(":8012/angelWeb")) {
                secured = false;
            } else {
                ImageLoader requestManager = this.requestManager;
                int requestType = this.requestType;
                requestManager.getClass();
                if (ImageLoader.needsUserParams(requestType) && SessionState.DEFAULT.currentBooking != null) {
                    // The user query joins with '?' when there is no query yet, else with '&': /a
                    // becomes /a?c_id=... and /a?x=1 becomes /a?x=1&c_id=....
                    if (str.indexOf("?") == -1)
                        s = ValueUtils.newBuilderPair(str, "?").append(ResponseHandler2.buildUserQuery(false)).toString();
                    else s = ValueUtils.newBuilderPair(str, "&").append(ResponseHandler2.buildUserQuery(false)).toString();
                }
                // Relative paths get the server base URL prefixed after the query is added;
                // absolute URLs are kept as they are.
                if (!s.startsWith("http")) s = AppHelper.getServerBaseUrl() + s;
                secured = true;
            }
            boolean skip = false;
            try {
                final MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                final Runtime runtime = Runtime.getRuntime();
                // Heap in use and heap limit, both in whole mebibytes after integer division by
                // 1048576.
                final long n = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
                final long n2 = runtime.maxMemory() / 1048576L;
                final double n3 = n;
                final double n4 = n2;
                // Above 30% of the limit, e.g. over 76.8 of 256 MB, a garbage collection is
                // requested at most once per 60 seconds, timed through AppHelper.lastRunTime.
                if (n3 > 0.3 * n4) {
                    final int requestCounter = AppHelper.requestCounter;
                    try {
                        if (System.currentTimeMillis() - AppHelper.lastRunTime > 60000L) {
                            AppHelper.lastRunTime = System.currentTimeMillis();
                            System.gc();
                        }
                    } catch (final Exception ex) {
                        CrashReporter.INSTANCE.report(ex, true);
                    }
                }
                // Above 97% of the limit, e.g. over 248.32 of 256 MB, a dialog gets used, limit
                // and free megabytes and the request is not sent.
                if (mainActivity != null && n3 > n4 * 0.97) {
                    final long n5 = n2 - n;
                    if (!mainActivity.isFinishing())
                        mainActivity.runOnUiThread(new LowMemoryDialog(mainActivity, n, n2, n5));
                    skip = true;
                }
            } catch (final Exception ex2) {
                CrashReporter.INSTANCE.report(ex2, true);
            }
            if (skip) {
                return ResponseHandler2.parseResponse(null, secured);
            }
            try {
                final SessionState sessionState = SessionState.DEFAULT;
                final Booking currentBooking = sessionState.currentBooking;
                // A booking with an id but an empty nickname triggers an auto-login and drops this
                // request; config, counts, basic, login, account-creation and social-login URLs
                // are still sent.
                if (currentBooking != null && currentBooking.getBookingId() != null && AppUtils.isEmpty(sessionState.currentBooking.getNickname()) && (s == null || !s.contains("/loadconfig")) && !s.contains("/allcounts") && !s.contains("/basic") && !s.contains("/dologin") && !s.contains("/createaccount") && !s.contains("/dosocialmedialogin")) {
                    ((MainActivity)CallbackTask.getInstance().payload).showToast(AppUtils.getString(R.string.login_authentication, 0));
                    ((MainActivity) CallbackTask.getInstance().payload).getClass();
                    ((LoginTask) MainActivity.components.loginTask).autoLogin(true);
                    skip = true;
                }
            } catch (final Exception ex3) {
                CrashReporter.INSTANCE.report(ex3, false);
            }
            if (skip) {
                return ResponseHandler2.parseResponse(null, secured);
            }
            Throwable t = null;
            JSONObject jsonObject = null;
            try {
                // Splits at the first '?' so the path builds the request and the query is rebuilt
                // pair by pair on the OkHttp URL builder.
                final int index = s.indexOf("?");
                String substring;
                if (index != -1) {
                    substring = s.substring(index + 1);
                    s = s.substring(0, index);
                } else {
                    substring = null;
                }
                final ApiRequest apiRequest = new ApiRequest(s, secured);
                final HttpUrl.Builder urlBuilder = apiRequest.urlBuilder;
                if (substring != null) {
                    final String[] split = substring.split("&");
                    String replace = "";
                    // Pairs without '=' are dropped and 'name=' gives an empty value; the
                    // unencoded pairs are also collected in replace for the headers.
                    for (int i = 0; i < split.length; ++i) {
                        final String s3 = split[i];
                        final int index2 = s3.indexOf("=");
                        if (index2 == -1) {
                            continue;
                        }
                        final String substring3 = s3.substring(0, index2);
                        String substring4;
                        // True only when something follows '=', so substring4 is a non-empty value
                        // here.
                        if (index2 < s3.length() - 1) {
                            substring4 = s3.substring(index2 + 1);
                            if (secured) {
                                if (substring4 == null) {
                                    substring4 = null;
                                } else {
                                    // '^' stands for an escaped '&' inside a value
                                    substring4 = substring4.replaceAll("\\^", "\\&");
                                }
                            }
                        } else {
                            substring4 = "";
                        }
                        // Empty values are added as they are; others are URL-encoded as UTF-8, so
                        // 'a b' becomes 'a+b'.
                        String encode = substring4;
                        if (!AppUtils.isEmpty(substring4)) {
                            encode = URLEncoder.encode(substring4, StandardCharsets.UTF_8.displayName());
                        }
                        urlBuilder.addEncodedQueryParameter(substring3, encode);
                        replace = replace + substring3 + "=" + substring4 + "&";
                    }
                    // Drops the trailing '&', so a=1&b=2& becomes a=1&b=2; if every pair was
                    // dropped the query becomes empty.
                    substring = replace.isEmpty() ? "" : replace.substring(0, replace.length() - 1);
                }
                // The test also matches c_lang= from the user query, so a lang parameter is added
                // only to secured requests without user parameters or an explicit lang.
                if (secured && (substring == null || !substring.contains("lang="))) {
                    if (substring == null) substring = "";
                    final String lang = ApplicationExt.getInstance().currentLanguage;
                    String encode2 = lang;
                    if (!AppUtils.isEmpty(lang))
                        encode2 = URLEncoder.encode(lang, StandardCharsets.UTF_8.displayName());
                    urlBuilder.addEncodedQueryParameter("lang", encode2);
                    // The unencoded form is appended with a leading '&' even to an empty query, so
                    // "" becomes "&lang=en".
                    substring = substring + "&" + "lang" + "=" + lang;
                }
                // Headers are built from the path, the secured flag and the plain query, so they
                // see values before URL encoding.
                app.security.AppUtils.addRequestHeaders(apiRequest, s, secured, substring);
                // Blocking call on the current thread, with sslClient for secured requests and
                // plainClient otherwise; any failure here or in parsing lands in the catch below.
                final String string = ((secured ? ApiRequest.sslClient : ApiRequest.plainClient).newCall(apiRequest.requestBuilder.url(urlBuilder.build()).build()).execute().body()).string();
                // An empty body leaves jsonObject null.
                if (!AppUtils.isEmpty(string)) {
                    final Object nextValue = new JSONTokener(string).nextValue();
                    if (nextValue instanceof JSONObject) {
                        jsonObject = (JSONObject) nextValue;
                    } else {
                        // Non-object responses are passed on as raw text
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("externalData", string);
                        } catch (final Throwable t3) {
                            t = t3;
                        }
                    }
                }
            } catch (final Throwable t2) {
                t = t2;
                // A failed call or parse always yields a null JSON object for parseResponse.
                jsonObject = null;
            }

            // URLs containing saveerror skip the report, the error dialog and the certificate
            // check.
            if (t != null && !s.contains("saveerror")) {
                CrashReporter.INSTANCE.report(t, false);
                try {
                    // Show the connection error on every third failure
                    if (++app.security.AppUtils.activeCount % 3 == 0) {
                        // The counter is shared by all requests: failures one and two stay silent,
                        // the third shows the dialog and resets it to 0.
                        app.security.AppUtils.activeCount = 0;
                        final BaseActivity baseActivity = ActivityStack.getTopActivity();
                        if (baseActivity != null) {
                            baseActivity.runOnUiThread(new ConnectionErrorDialog(baseActivity, t));
                        }
                    }
                }
                catch(Exception ex) {ex.printStackTrace();}
                // Only an SSL handshake failure on the secured loadconfig call leads to the
                // certificate check.
                if (secured && s.contains("/loadconfig") && t instanceof SSLHandshakeException) {
                    final UploadCallback instance = UploadCallback.INSTANCE;
                    try {
                        // Request a new certificate when the stored X.509 certificates have expired
                        final KeyStore certificateStore = SecurityUtilsKt.loadCertificateStore();
                        final Enumeration<String> aliases = certificateStore.aliases();
                        // n6 ends as 1 only if there is at least one X.509 certificate and each
                        // one expires before DateUtils.timestampAfterDays(-1); the first one that
                        // doesn't resets it to 0 and stops.
                        int n6 = 0;
                        while (aliases.hasMoreElements()) {
                            final String nextElement = aliases.nextElement();
                            if (!certificateStore.getCertificate(nextElement).getType().equals("X.509")) {
                                continue;
                            }
                            if (!((X509Certificate)certificateStore.getCertificate(nextElement)).getNotAfter().before(DateUtils.timestampAfterDays(-1))) {
                                n6 = 0;
                                break;
                            }
                            n6 = 1;
                        }
                        // Sends request type 109 with UploadCallback, which builds the URL and
                        // stores the reply.
                        if (n6 != 0) {
                            ((MainActivity)CallbackTask.getInstance().payload).getClass();
                            ((ImageLoader) MainActivity.components.requestManager).sendRequest(instance, 109, true);
                        }
                    } catch (final Exception ex2) {
                        CrashReporter.INSTANCE.report(ex2, false);
                    }
                }
            }
            // Also reached after a failure, with jsonObject null.
            return ResponseHandler2.parseResponse(jsonObject, secured);
        }
        return null;
    }
}
