/*
 * Downloads one URL into a byte array on a background thread while a spinner dialog is shown over
 * the current activity, then passes the bytes to a Listener on the UI thread. The URL comes from
 * the constructor, and the arguments given to execute are not read.
 */
package com.mobile.eris.remote;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.mobile.android.eris.R;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadExecutor extends AsyncTask<String, Integer, byte[]> {
	ProgressDialog progressDialog;
	String url;
	Listener listener;

	public interface Listener {
		void onCompleted(byte[] data);
	}

	public DownloadExecutor(Listener listener, String url) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(ActivityStateManager.getInstance().getCurrentActivity());
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(StringUtil.getString(R.string.general_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	@Override
	protected byte[] doInBackground(String... args) {
		try {
			// Any error, including a malformed URL, is reported, and the listener then receives
			// null.
			return downloadUrl(new URL(url));
		} catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
			return null;
		}
	}

	private byte[] downloadUrl(URL toDownload) {
		ByteArrayOutputStream outPutByteArray = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			byte[] buffer = new byte[4096];
			in = toDownload.openStream();

			int n = 0;
			// Reads in 4096-byte chunks until the end of the stream; a read error returns null
			// rather than partial data.
			while ((n = in.read(buffer)) > 0) {
				outPutByteArray.write(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return outPutByteArray.toByteArray();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	protected void onPostExecute(byte[] result) {
		try {
			// The dialog is dismissed before the listener runs, so a failure in the listener still
			// leaves the dialog closed.
			progressDialog.dismiss();
			listener.onCompleted(result);
		} catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}
}
