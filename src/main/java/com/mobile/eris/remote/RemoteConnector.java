/*
 * Sends HTTP requests to the server and returns each response as a JSONObject. getJSONFromUrl is
 * the entry point. For POST it moves the URL's query into a form-encoded body and appends lang.
 * openConnection then picks the SSL socket factory and builds the connection through
 * getConnectionFromURL, which adds session, device and sCode/hCode headers. It connects with
 * retries, writes the body and reads the stream. A low-memory check runs first and can cancel the
 * request while offering a restart.
 */
package com.mobile.eris.remote;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppKeys;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.AppSafety;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.SecurityUtil;
import com.mobile.eris.misc.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.net.ssl.SSLException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RemoteConnector {

	private static boolean useSSLTrustAllServers = false;

	/**
	 * Sums the chars of the URL-decoded text, each cast to a signed byte, so chars above 127 wrap
	 * ('é', 233, adds -23); "ab" gives 97 + 98 = 195. If decoding fails the raw text is summed;
	 * null or empty input gives 1.
	 */
	private Long getNumberFromEmail (String str) {
		if (!StringUtil.isEmpty (str)) {

			try {
				str = URLDecoder.decode (str, "UTF-8");
			}
			catch (Exception ex) { }

			Long res = 0L;
			for (int i = 0; i < str.length(); i += 1) {
				res += (byte) str.charAt (i);
			}
			return res;
		}
		return 1L;
	}

	/**
	 * For e = 1 and l = 10 this is ((12.3467 + 10) / 127.47 + 39.16 - 8343.223) * 14.69, about
	 * -121984.1; changing any constant changes the sent sCode.
	 */
	private double getSecurityCode (Long e, int l) {
		double m = 39.16, n = 8343.223, t = 12.3467, p = 127.47, fe = Double.valueOf (e), tt = 14.69;
		double result = ((t + l) / p * fe + m - n) * tt;
		return result;
	}

	/**
	 * Takes the text after the first occurrence of key up to the next '&' or the end, still
	 * URL-encoded: body "a=1&email=x%40y&b=2" with key "email=" gives "x%40y". A null body or
	 * absent key gives null.
	 */
	private String getParameterValue (String body, String key) {

		if (body != null && body.contains (key)) {

			int start = body.indexOf (key) + key.length();
			int end = body.indexOf ("&", start);
			if (end == -1) end = body.length();
			return body.substring (start, end);
		}
		return null;
	}

	/**
	 * sCode is sent as "l-x", and hCode encrypts the user id when logged in, else the email
	 * parameter; for /dologin or a null url it encrypts userName. Nothing is added until UserData
	 * has a server, and a failure midway can leave headers partly set.
	 */
	private void setRequestSecurityCode (HttpURLConnection conn, URL url, String params) {

		if (UserData.getInstance().getServer() == null) {
			return;
		}

		try {
			int l = CommonUtil.generateNumber (10, 10000);

			Long e = 1L;
			String hcode = null;

			if (url != null && !url.getPath().contains ("/dologin")) {
				if (UserData.getInstance().getUser() != null && UserData.getInstance().getUser().getId() != null) {
					e = UserData.getInstance().getUser().getId();
					hcode = SecurityUtil.encrypt (String.valueOf (e), AppKeys.ANDROID_KEY);
				}
				else {
					// hCode encrypts the email exactly as found, while e is computed from its
					// decoded form.
					String email = getParameterValue (params, "email=");
					if (email != null) {
						hcode = SecurityUtil.encrypt (String.valueOf (email), AppKeys.ANDROID_KEY);
						e = this.getNumberFromEmail (email);
					}
				}
			}
			else {
				// at login request there's no id yet, so the user name from the
				// parameters is used in the hash.
				String username = this.getParameterValue (params, "userName=");
				if (username != null) {
					hcode = SecurityUtil.encrypt (String.valueOf (username), AppKeys.ANDROID_KEY);
				}
				else {
					hcode = SecurityUtil.encrypt (String.valueOf (e), AppKeys.ANDROID_KEY);
				}
			}
			double x = this.getSecurityCode (e, l);
			conn.setRequestProperty ("sCode", String.valueOf (l) + "-" + String.valueOf (x));
			conn.setRequestProperty ("hCode", hcode);

			if (AppSafety.getInstance().getSafetyOutput() != null) {

				if (AppSafety.getInstance().getSafetyOutput().getVerifyDeviceResult() != null) {
					conn.setRequestProperty ("verifyDeviceResult", AppSafety.getInstance().getSafetyOutput().getVerifyDeviceResult());
				}
				if (AppSafety.getInstance().getSafetyOutput().getCaptchaToken() != null) {
					conn.setRequestProperty ("captchaToken", AppSafety.getInstance().getSafetyOutput().getCaptchaToken());
				}
			}
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle (ex);
		}
	}

	/**
	 * Builds the connection without connecting. POST gets the session cookie, device headers, form
	 * content type and security headers, and enables output so a body can be written; GET gets
	 * generic headers and follows redirects.
	 */
	private HttpURLConnection getConnectionFromURL (URL url, String urlEncodedParameters, boolean postRequest) throws Exception {

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		if (postRequest) {

			conn.setRequestMethod ("POST");
			conn.setRequestProperty ("Cookie", "JSESSIONID=" + UserData.getInstance().getSessionId());
			conn.setRequestProperty ("User-Agent", ApplicationExt.getDeviceInfo());
			conn.setRequestProperty ("deviceId", ApplicationExt.getDeviceId_2());
			conn.setRequestProperty ("ipAddress", ApplicationExt.getIpAddress());
			conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			conn.setRequestProperty ("Accept-Charset", "UTF-8");

			this.setRequestSecurityCode (conn, url, urlEncodedParameters);
			conn.setDoOutput (true);
		}
		else {
			conn.setRequestProperty ("User-Agent", "Mozilla/5.0 ( compatible ) ");
			conn.setRequestProperty ("Accept", "*/*");
			conn.setAllowUserInteraction (false);
			conn.setInstanceFollowRedirects (true);
			conn.setRequestMethod ("GET");
		}
		return conn;
	}

	// ////////// Handle Memory Allocate and Stability Crash //////////////////////
	private boolean hasEnoughMemory () {

		BaseActivity activity = null;
		long usedMemInMB = 0;
		long maxHeapSizeInMB = 0;
		long availHeapSizeInMB = 0;

		try {
			activity = ActivityUtil.getInstance().getMainActivity();

			// Returns false, so getJSONFromUrl skips the request, only when a main activity exists
			// and used heap exceeds 97% of the maximum. Sizes are whole MB: with a 256 MB max the
			// limit is 248.32, so 249 MB used blocks the call and 248 does not.
			Runtime rt = Runtime.getRuntime();
			usedMemInMB = (rt.totalMemory() - rt.freeMemory()) / 1048576L;

			maxHeapSizeInMB = rt.maxMemory() / 1048576L;
			if (activity == null) {
				return true;
			}

			if (usedMemInMB > maxHeapSizeInMB * 0.97) {
				availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

				final BaseActivity fActivity = activity;
				final long fUsedMemInMB = usedMemInMB;
				final long fMaxHeapSizeInMB = maxHeapSizeInMB;
				final long fAvailHeapSizeInMB = availHeapSizeInMB;

				try {
					// A finishing activity gets no dialog, yet false is still returned and the
					// request dropped.
					if (!activity.isFinishing()) {
						activity.runOnUiThread (new Runnable() {
							@Override
							public void run () {

								AlertDialog.Builder builder = new AlertDialog.Builder (fActivity);
								builder.setPositiveButton (StringUtil.getString (R.string.general_okay), new DialogInterface.OnClickListener() {
									@Override
									public void onClick (DialogInterface dialog, int which) {
										ActivityUtil.restartEris (fActivity);
										dialog.dismiss();
									}
								});
								builder.setTitle (StringUtil.getString (fActivity, R.string.app_no_memory_title));
								builder.setMessage ("Used:" + fUsedMemInMB + " MB , Max:" + fMaxHeapSizeInMB + " MB , Available:" + fAvailHeapSizeInMB + " MB ");
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						});
					}
				}
				catch (Exception exc) {
					ExceptionHandler.getInstance().handle (exc);
					return true;
				}
				return false;
			}
		}
		catch (Exception ex) {
			// A failure of the check itself lets the request proceed.
			ExceptionHandler.getInstance().handle (ex);
			return true;
		}
		return true;
	}

	/**
	 * First try uses a 15 s connect and 60 s read timeout. On failure it tries once more with a 30
	 * s connect timeout and keeps the read timeout. A second failure propagates.
	 */
	private void connectToErisServer (HttpURLConnection conn) throws Exception {
		try {
			conn.setConnectTimeout (15000);
			conn.setReadTimeout (60000);

			conn.connect();
		}
		catch (Exception e) {
			conn.setConnectTimeout (30000);
			conn.connect();
		}
	}

	/**
	 * Returns the response stream or null. The factory is set before the connection object is
	 * created, because HttpsURLConnection takes the global default at creation.
	 */
	private InputStream openConnection (URL url, boolean postRequest, String urlEncodedParameters) throws Exception {

		// choose which certificates are trusted for https requests
		SSLSocket.getInstance().setSocketFactory (url, postRequest);

		HttpURLConnection conn = this.getConnectionFromURL (url, urlEncodedParameters, postRequest);

		if (postRequest) {

			try {
				this.connectToErisServer (conn);
			}
			catch (Throwable thr) {
				// The error is shown as a toast. An SSL-related failure gets a freshly built
				// connection with a new sCode and is reported unless the request is itself an
				// error report. One more connect follows after 50 ms, then a last one whose
				// failure escapes to the caller.
				try {
					ActivityStateManager.getInstance().getCurrentActivity().showToast ("Connection Error:" + thr.getMessage());

					if (thr instanceof SSLException || (thr.getMessage() != null && thr.getMessage().toLowerCase ().contains ("ssl"))) {
						conn = this.getConnectionFromURL (url, urlEncodedParameters, postRequest);

						if (!url.toString().contains ("saveerror")) {
							ExceptionHandler.getInstance().handle (thr);
						}
					}

					Thread.sleep (50);
					conn.connect();
				}
				catch (Throwable t) {
					Thread.sleep (50);
					conn.connect();
				}
			}
		}
		else {
			conn.connect();
		}

		// write post parameters
		if (postRequest && urlEncodedParameters != null) {

			DataOutputStream wr = new DataOutputStream (conn.getOutputStream());

			BufferedWriter streamWriter = null;
			streamWriter = new BufferedWriter (new OutputStreamWriter (wr, "UTF-8"));
			streamWriter.write (urlEncodedParameters);
			streamWriter.close();

			wr.flush();
			wr.close();
		}
		InputStream stream = null;
		// getInputStream throws for HTTP error statuses, so it is tried up to three times 50 ms
		// apart; if all fail null is returned.
		for (int l = 0; l < 3; l += 1) {
			try {
				stream = conn.getInputStream();
				if (stream != null) break;
			}
			catch (Exception ex) { }
			Thread.sleep (50);
		}
		return stream;
	}

	/**
	 * Returns null when memory is short, no stream or an empty body came back, or anything throws.
	 * Non-object JSON or plain text is wrapped as {"externalData": text}.
	 */
	public JSONObject getJSONFromUrl (String url, boolean postRequest) {

		if (!this.hasEnoughMemory()) {
			return null;
		}

		InputStream is = null;
		JSONObject jObj = null;
		BufferedReader reader = null;

		try {
			String urlEncodedParameters = null;

			int paramStartIndx = url.indexOf ("?");
			if (postRequest && paramStartIndx != -1) {

				String paramBlock = url.substring (paramStartIndx + 1);
				String params[] = paramBlock.split ("&");
				urlEncodedParameters = "";
				for (int l = 0; l < params.length; l++) {

					String param = params[l];
					int valueIndx = param.indexOf ("=");
					if (param != null && valueIndx != -1) {
						String paramKey = param.substring (0, valueIndx);
						String paramValue = "";
						if (valueIndx < param.length() - 1) {
							paramValue = URLEncoder.encode (StringUtil.restoreFromPlainText (param.substring (valueIndx + 1)), "UTF-8");
						}
						urlEncodedParameters += (paramKey + "=" + paramValue) + "&";
					}
				}
				urlEncodedParameters = urlEncodedParameters.substring (0, urlEncodedParameters.length() - 1); // remove last &
				url = url.substring (0, paramStartIndx);
			}

			// With no parameters the body becomes "&lang=<lang>"; for GET this string is never
			// sent, as only POST writes a body.
			if (urlEncodedParameters == null || !urlEncodedParameters.contains ("lang=")) {
				if (urlEncodedParameters == null) {
					urlEncodedParameters = "";
				}
				urlEncodedParameters += "&lang=" + ApplicationExt.getLang();
			}

			is = this.openConnection (new URL (url), postRequest, urlEncodedParameters);

			if (is != null) {
				reader = new BufferedReader (new InputStreamReader (is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append (line);
				}
				String result = sb.toString();

				if (!StringUtil.isEmpty (result)) {
					Object json = new JSONTokener (result).nextValue();
					if (json instanceof JSONObject) {
						jObj = (JSONObject) json;
					}
					else {
						jObj = new JSONObject();
						jObj.put ("externalData", result);
					}
				}
			}
		}
		catch (Throwable thr) {
			// failures while sending an error report are not reported again
			if (!url.contains ("saveerror")) {
				ExceptionHandler.getInstance().handle (thr);
			}
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
				if (reader != null) {
					reader.close();
				}
			}
			catch (Throwable thr) {
				thr.printStackTrace();
			}
		}
		return jObj;
	}
}
