/*
 * Handles clicks in the story editor, with the mode given at construction choosing the action.
 * Mode 0 asks for confirmation before leaving, 1 saves the draft's media to the gallery, 2 opens
 * the time dialog and 3 opens the share dialog. Any other value runs the checks that end in
 * submitting the story. All state is read from the activity's storyDraft, storyPanel and dialogs.
 * Modes 2 and 3 are not wrapped in the try that reports failures to the crash reporter.
 */
package com.mobile.eris.activity;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import app.base2.CoinDialogs;
import app.base2.SessionState;
import app.story.StoryDraft;
import app.story.StoryShareDialog;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.io.File;
import java.util.ArrayList;

public final class StoryDefinitionClickListener implements View.OnClickListener {

  public final int mode;
  public final StoryDefinitionActivity activity;

  public StoryDefinitionClickListener(StoryDefinitionActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    StoryDefinitionActivity activity = this.activity;
    switch (mode) {
      case 0:
        // Ask before leaving the editor
        try {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
          builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogActionListener(activity, 4))
              .setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(11));
          Dialog dialog = builder.setTitle(AppUtils.getString(R.string.general_confirmation))
              .setMessage(AppUtils.getString(R.string.media_edit_exit_confirm)).create();
          // Showing a dialog on an activity that is finishing can throw, so the dialog is shown
          // only while the activity is still live.
          if (!activity.isFinishing()) {
            dialog.show();
          }
        } catch (Exception e) {
          CrashReporter.instance.reportSafely(e, true);
        }
        break;
      case 1:
        // Save the story media to the gallery, video first
        try {
          StoryDraft draft = activity.storyDraft;
          // priority 1 marks imageFile as a video, saved with "V". Any other priority falls
          // through to saving the same file as a photo with "P", and a null file saves nothing.
          File videoFile = draft.priority == 1 ? draft.imageFile : null;
          if (videoFile != null) {
            AppUtils.saveToGallery(activity, videoFile, "V");
            activity.showMsg(AppUtils.getString(R.string.video_gallery_saved));
          } else {
            File photoFile = draft.imageFile;
            if (photoFile != null) {
              AppUtils.saveToGallery(activity, photoFile, "P");
              activity.showMsg(AppUtils.getString(R.string.photo_gallery_downloaded));
            }
          }
        } catch (Exception e) {
          CrashReporter.instance.reportSafely(e, true);
        }
        break;
      case 2:
        activity.showTimeDialog(view);
        break;
      case 3:
        activity.storyPanel.showShareDialog(view);
        break;
      default:
        try {
          // The start time comes first: with no start time and no time dialog yet, the time dialog
          // opens and nothing is posted.
          if (activity.storyDraft.startTime == null && activity.timeDialog == null) {
            activity.showTimeDialog(activity.timeIcon);
          } else {
            SessionState session = SessionState.instance;
            // Admins skip all share-target checks.
            if (!session.profile.isAdmin()) {
              StoryShareDialog shareDialog = activity.storyPanel;
              // The share dialog must have been opened at least once; if it has not, this press
              // opens it and returns.
              if (shareDialog.shareDialog == null) {
                shareDialog.showShareDialog(activity.shareIcon);
                return;
              }
              ArrayList targets = activity.storyDraft.images;
              if (targets == null || targets.size() == 0) {
                activity.showMsg(AppUtils.getString(R.string.story_post_share_error));
                return;
              }
              // When images holds the value 3, videos must also be non-empty before posting.
              if (activity.storyDraft.images.contains(3)) {
                ArrayList contacts = activity.storyDraft.videos;
                if (contacts == null || contacts.size() == 0) {
                  activity.showMsg(AppUtils.getString(R.string.story_post_share_error));
                  return;
                }
              }
            }
            // For non-admins with a positive position, the coin-required dialog is shown instead
            // of posting when the start time is missing or order is -2. The start time can be
            // missing here only if a time dialog already exists, and position is passed as the
            // dialog's first argument.
            if (activity.storyDraft.position > 0 && !session.profile.isAdmin()) {
              StoryDraft draft = activity.storyDraft;
              if (draft.startTime == null || draft.order == -2) {
                CoinDialogs.INSTANCE.showCoinRequired(draft.position, AppUtils.getString(R.string.general_confirmation), null,
                    AppUtils.getString(R.string.general_okay), null, new ActivityActionHandler(activity, 11));
                return;
              }
            }
            // Reached when every check passes; an admin needs only a start time or an existing
            // time dialog.
            activity.submitStory();
          }
        } catch (Exception e) {
          CrashReporter.instance.reportSafely(e, true);
        }
        break;
    }
  }
}
