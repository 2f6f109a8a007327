/*
 * Handles taps on the chat input panel's tool buttons, with the tool chosen by the mode fixed at
 * construction, so each button gets its own instance. onClick switches on that mode. Most branches
 * first ask the owning ChatInputPanel through checkVipPermission, then start the tool: a
 * permission request whose SharedCallback is given this listener, a media picker, camera access,
 * an attachment screen or the GalroVexController lists. Afterwards most branches close the panel's
 * tool and emoticon area through dismissToolsAndEmoticons, even when the check failed. Failures
 * are reported to CrashReporter instead of escaping the click handler.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.base2.ActivityStack;
import callbacks.SharedCallback;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import app.galrovex.GalroVexController;
import app.call.CacheFileManager;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ChatToolClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 to 6 takes the default branch.
     */
    public final int mode;
    public final ChatInputPanel owner;

    public ChatToolClickListener(ChatInputPanel controller, int m) {
        this.mode = m;
        this.owner = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {

ChatInputPanel controller = owner;
        try
        {
            if (controller.checkVipPermission())
            {
                // Nothing else happens here after the request; the follow-up is left to the
                // SharedCallback built with this listener and code 7.
                ActivityStack.getTopActivity().requestPermission(new String[] {
                    "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"
                }, new SharedCallback(this, 7));
            }
            // Runs whether or not the check passed, so the tool area closes either way.
            ChatInputPanel.dismissToolsAndEmoticons(controller);
        }
        catch (final Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
                    return;
                }
            case 1:
                {

ChatInputPanel controller = owner;
        try
        {
            if (controller.checkVipPermission())
            {
                final ArrayList cachedJobs = CacheFileManager.listVideoFiles();
                final BaseActivity topActivity = ActivityStack.getTopActivity();
                // A null or empty cache list shows a warning snackbar instead of opening the
                // picker.
                if (cachedJobs == null || cachedJobs.size() == 0)
                {
                    topActivity.showSnackBar(
                        AppUtils.getString(R.string.video_selection_warning));
                } else
                {
                    final Intent intent = new Intent(topActivity,
                        MediaSelectionActivity.class);
                    // Each path is followed by a bar, including the last one, so files /a.mp4 and
                    // /b.mp4 give "/a.mp4|/b.mp4|".
                    final StringBuffer stringBuffer = new StringBuffer();
                    final Iterator iterator = cachedJobs.iterator();
                    while (iterator.hasNext())
                    {
                        stringBuffer.append(((File)iterator.next()).getAbsolutePath());
                        stringBuffer.append("|");
                    }
                    intent.putExtra("files", stringBuffer.toString());
                    // The picker's result comes back to the top activity under request code 8.
                    topActivity.startActivityForResult(intent, 8);
                }
            }
            ChatInputPanel.dismissToolsAndEmoticons(controller);
        }
        catch (final Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
                    return;
                }
            case 2:
                {
                    try
        {
            // Unlike mode 5, this branch leaves the tool area open after asking for camera access.
            ChatInputPanel.requestCameraAccess(this.owner);
        }
        catch (final Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
                    return;
                }
            case 3:
                {

// Mode 3 skips the permission check, the dismiss call and the try block.
owner.stopEditing(false);
                    return;
                }
            case 4:
                {

ChatInputPanel controller = owner;
        try
        {
            if (controller.checkVipPermission())
            {
                // The helper is given the panel itself to bind against.
                controller.attachmentHelper.bindChatScreen(controller);
            }
            ChatInputPanel.dismissToolsAndEmoticons(controller);
        }
        catch (final Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
                    return;
                }
            case 5:
                {
                    ChatInputPanel controller = owner;
        try
        {
            ChatInputPanel.requestCameraAccess(controller);
            ChatInputPanel.dismissToolsAndEmoticons(controller);
        }
        catch (final Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
                    return;
                }
            case 6:
                {

ChatInputPanel controller = owner;
        try
        {
            if (controller.checkVipPermission())
            {
                // Same pattern as mode 0, with the two location permissions and callback code 11.
                ActivityStack.getTopActivity().requestPermission(new String[] {
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"
                }, new SharedCallback(this, 11));
            }
            ChatInputPanel.dismissToolsAndEmoticons(controller);
        }
        catch (final Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
                    return;
                }
            default:
                {

        ChatInputPanel controller = owner;
        try
        {
            if (controller.checkVipPermission())
            {
                // The controller is created only while the field is null, so later taps reuse the
                // same one.
                if (controller.pendingMessageType == null)
                {
                    controller.pendingMessageType = new GalroVexController(controller.chatActivity, controller.targetProfileId);
                }
                final EditText editText = (EditText)controller.rootView.findViewById(R.id.message_text);
                ((InputMethodManager)controller.chatActivity.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editText.clearFocus();
                // Turning focusable off drops the field's focus. Setting focusableInTouchMode to
                // true then makes it focusable again, so a later touch can bring the keyboard
                // back.
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(true);
                controller.pendingMessageType.loadGiftLists();
            }
            ChatInputPanel.dismissToolsAndEmoticons(controller);
        }
        catch (final Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
                    return;
                }
        }

    }
}
