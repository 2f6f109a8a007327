/*
 * Prepares an OkHttp request. The constructor lazily creates a shared client in a static field,
 * one for HTTPS and one for plain HTTP, and builds a request builder plus a URL builder parsed
 * from the given address. addHeader skips null values.
 */
package app.chat.request;

import app.security.SecurityUtilsKt;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ApiRequest {
	public static OkHttpClient sslClient;
	public static OkHttpClient plainClient;

	public final Request.Builder requestBuilder;
	public final HttpUrl.Builder urlBuilder;

	public ApiRequest(String url, boolean useHttps) {

		if (useHttps) {
			if (sslClient == null) {
				OkHttpClient.Builder sslBuilder = new OkHttpClient.Builder();
				// The trust manager is initialised first so that socketFactory and trustManager
				// are ready for the builder.
				SecurityUtilsKt.initTrustManager();
				sslClient = sslBuilder.sslSocketFactory(SecurityUtilsKt.socketFactory, SecurityUtilsKt.trustManager).build();
			}
		} else if (plainClient == null) {
			OkHttpClient.Builder plainBuilder = new OkHttpClient.Builder();
			plainClient = plainBuilder.build();
		}

		requestBuilder = new Request.Builder();
		// HttpUrl.parse returns null for a malformed address, so the url must be a valid http or
		// https URL.
		urlBuilder = HttpUrl.parse(url).newBuilder();
	}


	public final void addHeader(String headerName, String headerValue) {
		if (headerValue != null) {
			requestBuilder.addHeader(headerName, headerValue);
		}
	}
}
