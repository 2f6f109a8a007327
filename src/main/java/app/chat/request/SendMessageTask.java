/*
 * AsyncTask that uploads files through VersusSession and delivers the parsed ServerResponse to a
 * ResponseHandler. onPreExecute may post a BackgroundTask to an activity's UI thread, depending on
 * the mode field. doInBackground unpacks the string parameters and runs one of three upload shapes
 * chosen by taskType. For type 7 it also collects the returned file ids. onPostExecute passes the
 * result, which may be null, to callback along with MainActivity and taskType, then dismisses
 * progressDialog. callback, mapped and taskType must be set before execute.
 */
package app.chat.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.audio.transcode.BackgroundTask;
import app.base2.ActivityStack;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendMessageTask extends AsyncTask
{
    public ResponseHandler callback;
    public String mode;
    public ImageLoader mapped;
    public int taskType;
    public ProgressDialog progressDialog;

    /**
     * A null object yields a ServerResponse(0) with no fields set. A non-null object must hold
     * successful and msg, or getBoolean or getString throws JSONException.
     */
    public static ServerResponse parseResponse(JSONObject jsonObject)
        throws JSONException
    {
        ServerResponse response = new ServerResponse(0);
        if (jsonObject != null)
        {
            response.setSuccessful(jsonObject.getBoolean("successful"));
            response.setMessage(jsonObject.getString("msg"));
            response.setJson(jsonObject);
        }
        return response;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        // Parameters are url, paths, mode and then up to three optional values. Fewer than three
        // elements throws on index access, and the catch returns null. The mode read here replaces
        // whatever mode held during onPreExecute.
        String as[] = (String[])aobj;
        try {
            String as1[] = as;
            String url = as1[0];
            // as[0]: '|'-separated paths, as[1..3]: optional upload arguments
            as = new String[4];
            as[0] = as1[1];
            mode = as1[2];

            if (as1.length >= 4) {
                as[1] = as1[3];
            } else {
                as[1] = null;
            }

            // Element 4 defaults to an empty string but element 5 defaults to null. For example,
            // with only five elements and element 4 empty, as[2] is "" and as[3] is null.
            if (as1.length < 5 || AppUtils.isEmpty(as1[4])) {
                as[2] = "";
            } else {
                as[2] = as1[4];
            }

            if (as1.length < 6 || AppUtils.isEmpty(as1[5])) {
                as[3] = null;
            } else {
                as[3] = as1[5];
            }

            StringBuilder stringBulder = new StringBuilder();
            int taskType = this.taskType;
            ImageLoader m = mapped;

            ServerResponse response = null;
            // Each '|'-separated path is uploaded on its own, and response keeps the last upload's
            // result. Paths "a|b" returning ids 11 and 12 give fileIds "11|12|". If the last path
            // is skipped, the earlier response is kept.
            if (7 == taskType)
            {
                String as3[] = as[0].split("\\|");
                int size = as3.length;
                for (int i=0;i<size;i++)
                {
                    String s=as3[i];
                    m.getClass();
                    var w=CallbackTask.getInstance().payload;
                    String s1=mode;

                    VersusSession versusSession = new VersusSession(this, s, s1, null, null, as[3]);
                    // The cast requires host to be a long[]. A path is skipped unless its first
                    // element is positive.
                    if (((long[])versusSession.host)[0] > 0L)
                    {
                        response = parseResponse(versusSession.uploadFiles(url));
                        // The isSuccessful check short-circuits, so data is only read on success.
                        // A missing data object throws, and the whole task returns null.
                        if (response.isSuccessful() && !response.getJson().getJSONObject("data").isNull("fileId"))
                        {
                            stringBulder.append(Long.valueOf(response.getJson().getJSONObject("data").getLong("fileId")) + "|");
                        }
                    }
                }

            } else if (75 == taskType)
            {
                String as5[] = as[0].split("\\|");
                int size = as5.length;
                for (int i=0;i<size;i++)
                {
                    String s2=as5[i];
                    m.getClass();
                    var w=CallbackTask.getInstance().payload;
                    String s4=mode;

                    VersusSession versusSession = new VersusSession(this, s2, s4, as[1], as[2], as[3]);
                    if (((long[])versusSession.host)[0] > 0L)
                    {
                        response = parseResponse(versusSession.uploadFiles(url));
                    }
                }

            } else if (122 == taskType)
            {
                m.getClass();
                var w=CallbackTask.getInstance().payload;
                String s4=mode;

                VersusSession versusSession = new VersusSession(this, as[0], s4, as[1], as[2], as[3]);
                if (((long[])versusSession.host)[0] > 0L)
                {
                    response = parseResponse(versusSession.uploadFiles(url));
                }
            }
            // Unknown task types leave response null. For types 75 and 122, fileIds is an empty
            // builder.
            if (response != null && response.getJson() != null)
            {
                response.getJson().put("fileIds", stringBulder);
            }
            return response;
        } catch (Throwable throwable)
        {
            CrashReporter.instance.reportSafely(throwable, true);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        ServerResponse serverresponse = (ServerResponse)obj;
        try
        {
            // A null mapped throws on getClass before the handler runs. The catch reports it, so
            // the handler is never called.
            obj = mapped;
            ResponseHandler responsehandler = callback;
            int i = taskType;
            ((ImageLoader) (obj)).getClass();
            MainActivity mainactivity = (MainActivity)CallbackTask.getInstance().payload;
            // The handler runs first and may receive null. If it throws, the dialog is left
            // showing.
            responsehandler.onPostExecute(mainactivity, i, serverresponse);
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                return;
            }
        }
        catch (Throwable throwable)
        {
            CrashReporter.instance.reportSafely(throwable, true);
        }
    }

    @Override
    public final void onPreExecute()
    {
        // This runs before doInBackground, so the mode field must be set before execute for this
        // check to see it. A null mode also posts the task. When the top activity is finishing,
        // MainActivity from CallbackTask is used instead. This method has no catch.
        if (!"BGP".equals(mode) && !"BSS".equals(mode) && !"SPF".equals(mode))
        {
            Object obj = ActivityStack.getTopActivity();
            if (((Activity) (obj)).isFinishing())
            {
                obj = (MainActivity)CallbackTask.getInstance().payload;
            }
            ((Activity) (obj)).runOnUiThread(new BackgroundTask(this, ((Activity) (obj)), 14));
        }
    }

    @Override
    public final void onProgressUpdate(Object aobj[])
    {
        Integer ainteger[] = (Integer[]) aobj;
    }
}
