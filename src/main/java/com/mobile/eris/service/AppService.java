/*
 * An Android service, started with a Person extra, asks the server to time out that user's session
 * once the app's task is removed. A background thread started on the first start command checks
 * two flags every five seconds. onTaskRemoved clears isAppRunning, which starts the requests, and
 * onPostExecute sets serverTimeout after a successful request, which stops them. onDestroy
 * interrupts the thread.
 */
package com.mobile.eris.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.Client;
import com.mobile.eris.remote.IRemoteExecutor;
import com.mobile.eris.remote.TaskExecutor;

public class AppService extends Service implements IRemoteExecutor {

    boolean isAppRunning;
    boolean serverTimeout;
    Person person;
    Thread task = null;

    public AppService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent must carry a Person extra under GlobalParams.PERSON. Each start command
        // that carries an intent replaces it; each start command resets both flags.
        if (intent != null) {
            person = (Person)intent.getExtras().getSerializable(GlobalParams.PERSON);
        }
        isAppRunning = true;
        serverTimeout = false;

        // One poller thread is created per service instance; later start commands only update the
        // fields it reads.
        if(task == null) {
            task = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            while (true) {
                                // Repeats the timeout request every five seconds while the app is
                                // gone and no success has been seen; a new start command sets
                                // isAppRunning again and stops it.
                                if (!isAppRunning && !serverTimeout) {
                                    doSessionTimeout();
                                }
                                Thread.sleep(5 * 1000);
                            }
                        } catch (InterruptedException ie) {
                            // An interrupt, as sent by onDestroy, ends the thread.
                            return;
                        } catch (Throwable tr) {
                            try {
                                // Any other failure, such as one from doSessionTimeout, is
                                // swallowed; the loop waits five seconds and resumes.
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException ie) {
                                return;
                            }
                        }
                    }
                }
            });
            task.start();
        }
        // With START_STICKY the system may restart the service with a null intent, in which case
        // person is not updated.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isAppRunning = false;
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.interrupt();
            task = null;
        }
        super.onDestroy();
    }

    private void doSessionTimeout() {
        // Sets the stored Person as the current user so the request is made for that user.
        UserData.getInstance().setUser(person);
        TaskExecutor taskExecutorTimeOutSession = new TaskExecutor(new Client(ActivityUtil.getInstance().getMainActivity()), RemoteActionTypes.FORCE_SESSION_TIMEOUT, this, false);
        taskExecutorTimeOutSession.execute(getResources().getString(R.string.server_auth_dotimeout));
    }

    @Override
    public String onPreExecute(MainActivity ctx, int actionType, Object... args) throws Exception {
        return null;
    }

    @Override
    public void onPostExecute(MainActivity ctx, int actionType, RemoteResult result) throws Exception {
        // Only a successful FORCE_SESSION_TIMEOUT result stops the polling; a failed one leaves
        // serverTimeout false, so the next cycle retries.
        if(actionType == RemoteActionTypes.FORCE_SESSION_TIMEOUT && result.isSuccessful()){
            serverTimeout = true;
        }
    }
}
