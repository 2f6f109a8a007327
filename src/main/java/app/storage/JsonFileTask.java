/*
 * Runs one Reservoir cache operation off the UI thread and reports back on it. Type 0 reads the
 * object stored under path as the Class given in payload, and any other type stores payload under
 * path. Errors are caught into error during doInBackground. In onPostExecute, error decides
 * whether the callback gets onSuccess or onFailure.
 */
package app.storage;

import android.os.AsyncTask;

import com.anupcowkur.reservoir.Reservoir;

public final class JsonFileTask extends AsyncTask {

    /**
     * 0 selects a read answered through ResultCallback; every other value selects a write answered
     * through VoidCallback.
     */
    public final int type;
    /**
     * Set only by doInBackground; null means the operation succeeded.
     */
    public Exception error;
    public final Object payload;
    public final Object callback;
    public final String path;

    public JsonFileTask(final int t, final String p, final Object obj, final Object obj2) {
        super();
        this.type = t;
        this.path = p;
        this.callback = obj2;
        this.payload = obj;
        this.error = null;
    }

    @Override
    public final Object doInBackground(Object[] voidArr) {
        switch (this.type) {
            case 0: {
                Object result = null;
                try {
                    final Object obj3 = Reservoir.get(this.path, (Class) this.payload);
                    // A missing value becomes an exception, so it is reported as a failure rather
                    // than as onSuccess(null).
                    if (obj3 == null) {
                        throw new NullPointerException();
                    }
                    result = obj3;
                }
                catch (Exception e) {
                    this.error = e;
                }
                return result;
            }
            default:
                try {
                    Reservoir.put(this.path, this.payload);
                }
                catch (Exception e) {
                    this.error = e;
                }
                return null;
        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        switch (this.type) {
            case 0: {
                // callback must match type or the cast throws; a null callback is skipped
                // silently.
                final ResultCallback resultCallback = (ResultCallback) this.callback;
                if (resultCallback != null) {
                    if (this.error == null) {
                        resultCallback.onSuccess(o);
                        return;
                    }
                    resultCallback.onFailure();
                }
                return;
            }
            default: {
                final VoidCallback voidCallback = (VoidCallback) this.callback;
                if (voidCallback != null) {
                    if (this.error == null) {
                        voidCallback.onSuccess();
                        return;
                    }
                    voidCallback.onFailure();
                }
                return;
            }
        }
    }
}
