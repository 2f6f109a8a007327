/*
 * Keeps navigation state for the whole process and starts screens. A singleton created on first
 * use holds a map of activity instances, a map of global parameters and the main activity.
 * gotoMediaCallActivity and showOnMap build intents from the activity that ActivityStateManager
 * reports as current and start them from it, so an activity must be in the foreground. The static
 * helpers restart the process through ProcessPhoenix, or launch an installed app by package name
 * and return false on failure instead of throwing.
 */
package com.mobile.eris.misc;

import com.jakewharton.processphoenix.ProcessPhoenix;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.model.Person;

import app.util.CallbackTask;

import java.util.HashMap;
import java.util.Map;

public class ActivityUtil {

    /**
     * Created on the first getInstance call and shared from then on, so the maps and main activity
     * below live as long as the process.
     */
    static ActivityUtil activityUtil;

    /**
     * Both maps are handed out directly by their getters, so callers read and change the shared
     * instances.
     */
    Map<String, Activity> activityInstances = new HashMap<>();
    Map<String, Object> globalParams = new HashMap<>();
    MainActivity mainActivity = null;

    public static ActivityUtil getInstance() {
        if (activityUtil == null) {
            activityUtil = new ActivityUtil();
        }
        return activityUtil;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public Map<String, Activity> getActivityInstances() {
        return activityInstances;
    }

    /**
     * Falls back to the payload held by the CallbackTask singleton when setMainActivity has not
     * been called. The cast fails if that payload is not a MainActivity.
     */
    public MainActivity getMainActivity() {
        return mainActivity != null ? mainActivity : (MainActivity) CallbackTask.getInstance().payload;
    }

    public Map<String, Object> getGlobalParams() {
        return globalParams;
    }


    // starts media call activity with given person, resuming a paused call if any
    public void gotoMediaCallActivity(Person person, String callType, boolean resumeOnly) {

        // Only one call screen is considered: the MediaCallActivity instance ActivityStateManager
        // finds on its stack, or null if there is none.
        MediaCallActivity currentCallActivity = (MediaCallActivity)ActivityStateManager.getInstance().getActivityFromStack(MediaCallActivity.class);
        boolean isPaused = false;

        // A running call with a different contact is ended, and the new person gets a fresh call
        // screen. If person is null this branch is skipped and a paused call is resumed instead.
        if (currentCallActivity != null && currentCallActivity.contact != null && person != null &&
                currentCallActivity.contact.getId() != null &&
                (!currentCallActivity.contact.getId().equals(person.getId()) )) {

            currentCallActivity.endCall();
        }
        else if (currentCallActivity != null && currentCallActivity.isPaused()) {

            // A paused call with the same contact, or any paused call when no person is given, is
            // resumed rather than replaced.
            isPaused = true;
        }

        // In resume-only mode nothing is started unless a paused call was found. A call that was
        // just ended for another contact also counts as not paused.
        if (resumeOnly && !isPaused) {

            // nothing to resume
            return;
        }

        Intent intent = new Intent(ActivityStateManager.getInstance().getCurrentActivity(), MediaCallActivity.class);

        if (isPaused) {

            // CLEAR_TOP asks the system to reuse the existing call activity instead of stacking a
            // second one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // When resuming, the paused call's own contact is passed, so the screen keeps its current
        // peer even if a different person was given.
        intent.putExtra(GlobalParams.PERSON, isPaused ? currentCallActivity.contact : person);
        intent.putExtra(GlobalParams.CALL_TYPE, callType);

        ActivityStateManager.getInstance().getCurrentActivity().startActivity(intent);
    }


    // show provided lat lng on map
    public void showOnMap(Double lat, Double lng) {

        // The lat and lng extras go in as boxed Double values, and MAP_ONLY_VIEW true tells
        // LocationMapActivity to display the point only.
        Intent intent = new Intent(ActivityStateManager.getInstance().getCurrentActivity(), LocationMapActivity.class);

        intent.putExtra(GlobalParams.LAT, lat);
        intent.putExtra(GlobalParams.LNG, lng);
        intent.putExtra(GlobalParams.MAP_ONLY_VIEW, true);

        ActivityStateManager.getInstance().getCurrentActivity().startActivity(intent);
    }

    /**
     * Restarts the whole app process through ProcessPhoenix; any exception is sent to
     * ExceptionHandler instead of reaching the caller.
     */
    public static void restartEris(Context context) {
        try {
            ProcessPhoenix.triggerRebirth(context);
        }
        catch(Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    // opens current application
    public static boolean openErisApp(Context context) {

        // Passes this app's own package name to openApp, so the result is the same true or false
        // as launching it by name.
        return openApp(context, context.getPackageName());
    }

    // launches given app
    public static boolean openApp(Context context, String packageName) {

        PackageManager manager = context.getPackageManager();

        try {

            // A null result means the package has no launcher activity or is not installed, and
            // this method returns false.
            Intent intent = manager.getLaunchIntentForPackage(packageName);

            if (intent == null) {

                return false;
            }

            // The intent is forced to MAIN/LAUNCHER with CLEAR_TOP, so it behaves like a tap on
            // the home-screen icon.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);

            context.startActivity(intent);

            return true;
        }
        catch(Exception e) {

            // Any failure to start the activity is reported only as false; nothing is logged.
            return false;
        }
    }

}
