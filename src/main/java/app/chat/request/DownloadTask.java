/*
 * Downloads the whole body of one URL into memory on an AsyncTask and hands the bytes to a
 * ByteCallback. onPreExecute shows a cancelable spinner unless the top activity is a live video
 * broadcast screen. doInBackground reads the stream. onPostExecute closes the spinner and delivers
 * the result, which is null when the download failed.
 */
package app.chat.request;

import app.util.CrashReporter;
import app.util.AppUtils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.base2.ActivityStack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public final class DownloadTask extends AsyncTask<String, Integer, byte[]> {

    public final ByteCallback callback;
    public final String url;
    /**
     * Stays null when onPreExecute skipped the dialog, which is why onPostExecute checks it before
     * dismissing.
     */
    public ProgressDialog progressDialog;


    public DownloadTask(ByteCallback byteCallback, String href) {
        url = href;
        callback = byteCallback;
    }


    @Override
    public final void onProgressUpdate(Integer[] values) {

    }


    @Override
    public final void onPostExecute(byte[] result) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // May receive null after a failed download, so callbacks must accept a null array.
            callback.onBytesReceived(result);
        } catch (Throwable err) {
            CrashReporter.instance.reportSafely(err, true);
        }
    }


    @Override
    public final void onPreExecute() {
        BaseActivity activity = ActivityStack.getTopActivity();
        if (!(activity instanceof LiveVideoBroadcastActivity)) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            this.progressDialog = progressDialog;
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(AppUtils.getString(R.string.general_wait));
            // Style 0 is ProgressDialog.STYLE_SPINNER.
            progressDialog.setProgressStyle(0);
            progressDialog.show();
        }
    }


    @Override
    public final byte[] doInBackground(String[] params) {
        byte[] bytes = null;
        try {
            URL url = new URL(this.url);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream inputStream = null;

            try {
                byte[] byteData = new byte[4096];
                inputStream = url.openStream();

                int i;
                // read returns -1 at end of stream, which ends the loop. Each chunk holds up to
                // 4096 bytes, so 10000 bytes may arrive as 4096, 4096 and 1808.
                while ((i = inputStream.read(byteData)) > 0) {
                    output.write(byteData, 0, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download yields null rather than partial data
                return bytes;
            } finally {
                // Runs whether the loop finished or threw, so the stream is closed on both paths.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // BLANK
                    }
                }
            }
            bytes = output.toByteArray();
        } catch (Throwable err) {
            CrashReporter.instance.reportSafely(err, true);
        }
        return bytes;
    }
}
