/*
 * Routes the app's remote calls and image loads through one object tied to the MainActivity.
 * startAsyncRemoteCall and startAsyncRemoteCallWithProgress first check that a session-bound
 * action has a logged-in user. They then ask the IRemoteExecutor for its URL through onPreExecute
 * and run a TaskExecutor on it, and completeAsyncRemoteCall hands the result back through
 * onPostExecute. Uploads follow the same pattern with UploadExecutor and completeFileUpload. The
 * image methods delegate to the ImageUtil built in the constructor.
 */
package com.mobile.eris.remote;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.img.ImageUtil;
import com.mobile.eris.img.URLDrawable;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;

import pl.droidsonroids.gif.GifImageView;

public class Client {
    MainActivity mainActivity;
    ImageUtil imageUtil;

    /**
     * With this constructor mainActivity and imageUtil stay null, so the image methods throw
     * NullPointerException and executors receive a null activity.
     */
    public Client() {
    }

    public Client(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.imageUtil = new ImageUtil(mainActivity);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public ImageUtil getImageUtil() {
        return imageUtil;
    }

    /**
     * Returns false only for the six listed action types, which may run without a logged-in user;
     * every other action type needs one.
     */
    public boolean isSessionAction(int actionType) {
        return !(actionType == RemoteActionTypes.IS_AUTHENTICATED ||
                actionType == RemoteActionTypes.CREATE_ACCOUNT ||
                actionType == RemoteActionTypes.LOAD_CONFIG ||
                actionType == RemoteActionTypes.SAVE_ERROR ||
                actionType == RemoteActionTypes.LOGIN_WITH_FACEBOOK ||
                actionType == RemoteActionTypes.SEND_PASSWORD_BYEMAIL);
    }

    /**
     * A session action with no user is refused. The activity, when present, is told to check the
     * session, and the call is dropped before onPreExecute is reached.
     */
    private boolean canProceed(int actionType) throws Exception {
        if (isSessionAction(actionType) && (UserData.getInstance().getUser() == null)) {
            if (mainActivity != null) {
                mainActivity.checkSessionActive();
            }
            return false;
        }
        return true;
    }

    public interface RemoteAction {
        void actionResult(Object... paramArgs);
    }

    public void downloadImage(Person person, String urlSuffix, ImageView img, String... imageRetrieveMode) throws Exception {
        imageUtil.downloadImage(person, urlSuffix, img, imageRetrieveMode);
    }

    public void downloadImage(String url, URLDrawable urlDrawable) throws Exception {
        imageUtil.downloadImage(url, urlDrawable);
    }

    public void downloadImage(String url, ImageView img, String... imageRetrieveMode) throws Exception {
        imageUtil.downloadImage(url, img, imageRetrieveMode);
    }

    public void downloadImageAsGif(String url, GifImageView img, ImageUtil.GiftLoader giftLoader, String... imageRetrieveMode) throws Exception {
        imageUtil.downloadImageAsGif(url, img, giftLoader, imageRetrieveMode);
    }

    public void downloadImageAsGif(String url, GifImageView img, String... imageRetrieveMode) throws Exception {
        imageUtil.downloadImageAsGif(url, img, null, imageRetrieveMode);
    }

    public void downloadImageAndFitSize(String url, ImageView img) throws Exception {
        imageUtil.downloadImageAndFitSize(url, img);
    }

    public void uploadFile(IRemoteExecutor remoteExecutor, int actionType, String... params) throws Exception {
        UploadExecutor uploadExecutor = new UploadExecutor(this, actionType, remoteExecutor);
        // From Honeycomb on, execute runs tasks one after another by default, so the thread pool
        // is requested explicitly to let uploads run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            uploadExecutor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  params);
        } else {
            uploadExecutor.execute(params);
        }
    }

    public void completeFileUpload(IRemoteExecutor remoteExecutor, int actionType, RemoteResult remoteResult) throws Exception {
        remoteExecutor.onPostExecute(mainActivity, actionType, remoteResult);
    }

    /**
     * onPreExecute runs here on the calling thread before the task starts, and the URL it returns
     * is the only argument given to execute. The params are also passed to the TaskExecutor
     * constructor, and callPostVerification is passed on unchanged.
     */
    public void startAsyncRemoteCallWithProgress(final IRemoteExecutor remoteExecutor, int actionType, final boolean callPostVerification, final Object... params) throws Exception {
        if (!canProceed(actionType)) {
            return;
        }

        TaskExecutor taskExecutor = new TaskExecutor(this, actionType, remoteExecutor, callPostVerification, params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            taskExecutor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, remoteExecutor.onPreExecute(mainActivity, actionType, params));
        } else {
            taskExecutor.execute(remoteExecutor.onPreExecute(mainActivity, actionType, params));
        }
    }

    public void startAsyncRemoteCall(final IRemoteExecutor remoteExecutor, int actionType, final Object... params) throws Exception {
        // This shortcut always passes true for callPostVerification.
        startAsyncRemoteCallWithProgress(remoteExecutor, actionType, true, params);
    }

    public void completeAsyncRemoteCall(IRemoteExecutor remoteExecutor, int actionType, RemoteResult remoteResult) throws Exception {
        remoteExecutor.onPostExecute(mainActivity, actionType, remoteResult);
    }
}
