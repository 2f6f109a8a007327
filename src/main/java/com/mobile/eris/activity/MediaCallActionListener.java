/*
 * Handles the buttons of a media call screen, chosen by mode. The actions are: switch camera, end
 * the call after blocking the contact, end it after turning off incoming media calls, end it
 * plainly, or move to the chat with the caller. The three ending paths share the same tail,
 * endCall followed by updateNotification(activity, true). The chat path either reorders the
 * activity stack and sends the task to the back, or starts a new ChatActivity.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import app.base2.ActivityStack;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MediaCallActionListener implements View.OnClickListener {

    public final int mode;

    public final MediaCallActivity activity;

    public MediaCallActionListener(MediaCallActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {

        switch (this.mode) {
            // Any mode other than 0 to 3 switches the camera on the underlying peer call.
            // Throwable is caught, so errors from the call layer are reported too.
            default: {

                try {
                    this.activity.callSession.callSession.switchCamera();
                } catch (final Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                break;
            }
            case 1: {

                final MediaCallActivity activity = this.activity;
                try {
                    final ProfileActions actions = ProfileActions.instance;
                    // The block is recorded before the call ends, with no callback passed.
                    actions.setBlocked(activity.contact.getId(), true, null);
                    activity.endCall();
                    MediaCallActivity.updateNotification(activity, true);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 2: {

                final MediaCallActivity activity = this.activity;
                try {
                    final UpdateUserFragment updater = new UpdateUserFragment();
                    final String category = "setting";
                    final String key = "RECEIVE_MEDIA_CALL";
                    // Turns off the RECEIVE_MEDIA_CALL setting by storing "false" under the
                    // setting category, and only then ends the call.
                    updater.updateUserDataExternally(category, key, "false");
                    activity.endCall();
                    MediaCallActivity.updateNotification(activity, true);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 3: {

                final MediaCallActivity activity = this.activity;
                try {
                    activity.endCall();
                    MediaCallActivity.updateNotification(activity, true);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 0: {

                BaseActivity containing = null;

                try {
                    final Class<ChatActivity> cls = ChatActivity.class;
                    containing = ActivityStack.findActivityByClass(cls);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                    // A failed stack lookup is reported and the click is abandoned.
                    return;
                }

                final MediaCallActivity activity = this.activity;
                try {
                    if (containing != null) {

                        final ArrayList<BaseActivity> stack = ActivityStack.activityStack;
                        int index = -1;

                        if (stack.size() > 0) {
                            // Scans the stack from the top down, comparing class names, to find
                            // the most recent MediaCallActivity.
                            for (int i = stack.size() - 1; i >= 0; i--) {

                                BaseActivity holder = stack.get(i);
                                final Class<?> holderClass = holder.getClass();
                                final String holderName = holderClass.getName();
                                final Class<MediaCallActivity> targetClass = MediaCallActivity.class;
                                final String targetName = targetClass.getName();
                                if (holderName.equals(targetName)) {

                                    index = i;
                                    break;
                                }
                            }
                        }

                        // Moves the call activity one slot lower in the stack list. For example,
                        // [Main, Chat, MediaCall] gives index 2 and becomes [Main, MediaCall,
                        // Chat]. Index 0 leaves the list as it is, and -1 means no call activity
                        // was found.
                        if (index > 0) {

                            final BaseActivity callActivity = stack.get(index);
                            stack.remove(index);
                            int i = index - 1;
                            stack.add(i, callActivity);
                        }
                        // Sends the whole task to the background without finishing the call
                        // activity.
                        activity.moveTaskToBack(true);
                    } else {

                        final Intent intent = new Intent(activity, ChatActivity.class);
                        final CallbackTask task = CallbackTask.getInstance();
                        // The contact reaches the new ChatActivity through the shared map held by
                        // CallbackTask under "PERSON", not as an intent extra, so it must be put
                        // there before startActivity.
                        final HashMap owner = (HashMap) task.owner;
                        owner.put("PERSON", activity.contact);
                        activity.startActivity(intent);
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
            }
        }
    }
}
