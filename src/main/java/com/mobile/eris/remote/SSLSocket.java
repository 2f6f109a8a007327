/*
 * Installs the process-wide default socket factory for HttpsURLConnection before each request. An
 * https POST gets a factory trusting only the certificates in the raw eris_certificate resource.
 * An https GET gets one built from the platform's default trust store, which is also the fallback
 * when the first fails. Both are built on first use and cached; other protocols change nothing.
 */
package com.mobile.eris.remote;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.TrustManagerFactory;

/**
 * Sets the default https socket factory, either trusting the bundled eris
 * certificates or the platform's default certificates.
 */

public class SSLSocket {

	static SSLSocket instance = new SSLSocket();
	/**
	 * Stays null until setTrustAllSSL first succeeds; a failed build is retried on the next call.
	 */
	javax.net.ssl.SSLSocketFactory trustAllSSLFactory;
	javax.net.ssl.SSLSocketFactory trustErisSSLFactory;
	boolean hasBeenSetNoSSLSocketFactory;

	public static SSLSocket getInstance () {
		return instance;
	}

	public SSLSocket () {

		this.trustAllSSLFactory = null;
		this.trustErisSSLFactory = null;
		this.hasBeenSetNoSSLSocketFactory = false;
	}

	/*** use the default SSLFactory */
	private void trustAllCertificates () throws Exception {

		javax.net.ssl.SSLContext sc
		= javax.net.ssl.SSLContext.getInstance ("SSL");

		// platform's default trusted certificates
		TrustManagerFactory tmf = TrustManagerFactory.getInstance (TrustManagerFactory.getDefaultAlgorithm());
		tmf.init ((java.security.KeyStore) null);

		sc.init (null, tmf.getTrustManagers(), new java.security.SecureRandom());
		this.trustAllSSLFactory = sc.getSocketFactory();
	}

	/**
	 * Keeps '\n' after each line so each PEM block keeps its header, base64 and footer on separate
	 * lines.
	 */
	private String getStringFromStream (InputStream in) throws Exception {

		BufferedReader reader = new BufferedReader (new InputStreamReader (in));
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				stringBuilder.append (line).append ('\n');
			}
		}
		finally {
			reader.close();
		}
		return stringBuilder.toString();
	}

	private void trustErisCertificate () throws Exception {

		java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance ("X.509");
		InputStream caInput_certStream = null;
		java.security.cert.Certificate ca = null;

		String erisCAFile = this.getStringFromStream (ActivityUtil.getInstance().getMainActivity().getApplicationContext().getResources().openRawResource (R.raw.eris_certificate));
		// Text before the first marker lands at index 0 and is skipped; each later piece gets the
		// marker back. Two certificates give three pieces and aliases av-ca1 and av-ca2. A file
		// with no marker leaves the store empty, so no server is trusted.
		String erisCA[] = erisCAFile.split ("-----BEGIN CERTIFICATE-----");

		// key store holding the bundled certificates
		java.security.KeyStore keyStore = java.security.KeyStore.getInstance (java.security.KeyStore.getDefaultType());

		keyStore.load (null, null);

		for (int l = 1; l < erisCA.length; l += 1) {

			erisCA[l] = "-----BEGIN CERTIFICATE-----" + erisCA[l];
			caInput_certStream = new ByteArrayInputStream (erisCA[l].getBytes());

			try {
				ca = cf.generateCertificate (caInput_certStream);
			}
			finally {
				caInput_certStream.close();
			}
			keyStore.setCertificateEntry ("av-ca" + l, ca);
		}

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance (tmfAlgorithm);
		tmf.init (keyStore);

		// Create an SSLContext that uses our TrustManager
		javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance ("TLS");
		context.init (null, tmf.getTrustManagers(), null);
		this.trustErisSSLFactory = context.getSocketFactory();
	}

	/**
	 * Failures go to handleSoft and are not rethrown, leaving the previous default factory in
	 * place.
	 */
	public void setTrustAllSSL () {

		try {
			if (this.trustAllSSLFactory == null) {
				this.trustAllCertificates();
			}
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory (this.trustAllSSLFactory);
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handleSoft (ex);
		}
	}

	public void setTrustOnlyEris () throws Exception {

		if (this.trustErisSSLFactory == null) {
			this.trustErisCertificate();
		}
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory (this.trustErisSSLFactory);
	}

	/**
	 * forceEncryption is the POST flag from openConnection. The default is global, so every
	 * HttpsURLConnection created afterwards, on any thread, uses the last factory chosen.
	 */
	public void setSocketFactory (URL url, boolean forceEncryption) {

		try {
			String protocol = url.getProtocol().trim().toLowerCase();

			if (protocol.equals ("https")) {

				if (forceEncryption) {
					this.setTrustOnlyEris();
				}
				else {
					this.setTrustAllSSL();
				}
			}
		}
		catch (Exception ex) {
			try {
				this.setTrustAllSSL();
			}
			catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}
}
