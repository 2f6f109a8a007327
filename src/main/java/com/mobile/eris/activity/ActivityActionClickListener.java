/*
 * Routes a click to one small action chosen by an integer mode, and target holds whatever object
 * that action works on. Each case casts target to the type it expects. Most cases close an
 * activity, dismiss a snackbar or dialog, or request runtime permissions through an
 * ActivityActionHandler that gets the result. Others start a media call, send a loader request,
 * apply a theme or reload VIP plans. Most cases report failures to CrashReporter, but cases 2, 3,
 * 5, 6 and the default have no catch, so a wrong target type there throws ClassCastException out
 * of onClick.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base2.ActivityStack;
import app.storage.ImageLoader;
import app.theme.ThemeResolver;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;

public final class ActivityActionClickListener implements View.OnClickListener {

    /**
     * Picks the case in onClick, and it must match the runtime type of target, because each case
     * casts target without checking it.
     */
    public final int mode;

    public final Object target;

    public ActivityActionClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Fixes mode 1, where the text view is the target that the click may hide.
     */
    public ActivityActionClickListener(ChatActivity target, TextView textView) {
        this.mode = 1;
        this.target = textView;
    }

    @Override
    public final void onClick(final View v) {

        final Object target = this.target;
        switch (this.mode) {
            case 0: {

                try {
                    final BaseActivity activity = (BaseActivity) target;
                    activity.snackbar.dismiss();
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;
            }
            case 1: {

                try {
                    final int value = ChatActivity.DEFAULT_VALUE;
                    final Class<MediaCallActivity> cls = MediaCallActivity.class;
                    // A call counts as active only if a MediaCallActivity is on the activity stack
                    // and is not finishing. In that case CallbackTask.startMediaCall is called
                    // with "CRV"; otherwise the text view is set to GONE so it no longer takes
                    // layout space.
                    final MediaCallActivity callActivity = ActivityStack.findActivityByClass(cls);
                    boolean active = false;
                    if (callActivity != null) {
                        if (!callActivity.finishing) {
                            active = true;
                        }
                    }

                    if (active) {
                        final CallbackTask task = CallbackTask.getInstance();
                        task.getClass();
                        CallbackTask.startMediaCall(null, "CRV", true);
                    } else {
                        final TextView button = (TextView) target;
                        button.setVisibility(View.GONE);
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 2: {

                final ExternalMediaActivity activity = (ExternalMediaActivity) target;
                activity.finish();
                break;
            }
            case 3: {

                final int mode = GroupActivity.DEFAULT_MODE;
                final GroupActivity activity = (GroupActivity) target;
                final String componentName = "text_groupPhoto";
                // If the name field check fails, nothing else happens. If it passes, camera and
                // storage read permissions are requested together, and the result goes to an
                // ActivityActionHandler that keeps a reference to this listener.
                if (activity.validateNameField(componentName)) {
                    final String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
                    final int strategy = 1;
                    final ActivityActionHandler handler = new ActivityActionHandler(this, strategy);
                    activity.requestPermission(permissions, handler);
                }
                break;
            }
            case 4: {

                try {
                    final InfoActivity activity = (InfoActivity) target;
                    activity.getClass();

                    try {
                        // The loader comes from the static MainActivity.session, not from the
                        // InfoActivity. The inner catch also takes Errors, while the outer catch
                        // covers the cast of target.
                        final MainActivity mainActivity = activity.mainActivity;
                        mainActivity.getClass();
                        final VersusSession session = MainActivity.session;
                        final ImageLoader loader = (ImageLoader) session.context;
                        loader.sendRequest(activity, 60, true);
                    } catch (final Throwable t) {
                        CrashReporter.instance.reportSafely(t, true);
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 5: {

                final LiveVideoEndActivity activity = (LiveVideoEndActivity) target;
                activity.finish();
                break;
            }
            case 6: {

                final MediaPlayerActivity activity = (MediaPlayerActivity) target;
                activity.finish();
                break;
            }
            case 7: {

                try {
                    // Works on whichever activity is on top of the stack rather than on target,
                    // and passes handler code 9 with the camera permission request.
                    final BaseActivity activity = ActivityStack.getTopActivity();
                    String[] permissions = new String[]{"android.permission.CAMERA"};
                    activity.requestPermission(permissions, new ActivityActionHandler(this, 9));
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 8: {

                final ThemeListAdapter adapter = (ThemeListAdapter) target;
                final BaseActivity activity = adapter.activity;
                try {
                    // The clicked row's tag must hold the ThemeResolver for that theme. A missing
                    // tag makes the themeId read throw, which is reported, and no restart happens.
                    final ThemeResolver resolver = (ThemeResolver) v.getTag();
                    // The preferences store is created on first use and kept in a static field, so
                    // later theme clicks reuse it.
                    if (ThemeResolver.preferences == null) {
                        final ImageLoader loader = new ImageLoader(activity);
                        ThemeResolver.preferences = loader;
                    }

                    final ImageLoader instance = ThemeResolver.preferences;
                    final String resourceName = "default_theme_id";
                    instance.putValue(resourceName, resolver.themeId);
                    final Intent intent = new Intent(activity, ThemeActivity.class);
                    // CLEAR_TOP together with NEW_TASK brings ThemeActivity forward and clears the
                    // activities above it. The "themeChanged" extra is the string "true", not a
                    // boolean.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    final String value = "themeChanged";
                    intent.putExtra(value, "true");
                    activity.startActivity(intent);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;
            }
            case 9: {

                final View view = (View) target;
                try {
                    Object tag = view.getTag();
                    // The view's tag holds the dialog to close. A null tag means there is nothing
                    // to dismiss, so the click does nothing.
                    if (tag != null) {
                        AlertDialog dialog = (AlertDialog) view.getTag();
                        dialog.dismiss();
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            default: {

                // Every mode not matched above, including negative values, lands here and treats
                // target as a VipActivity whose plans are reloaded.
                final VipActivity vipActivity = (VipActivity) target;
                vipActivity.loadPlans();
                break;
            }
        }
    }
}
