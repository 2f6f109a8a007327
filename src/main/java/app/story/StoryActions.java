/*
 * Runs the actions offered for one story in a story viewer. showStoryMenu builds and caches a
 * popup menu whose items depend on ownership and story state. openEditor starts the edit screen
 * with the story's cached media, prepareStoryFile produces a file for sharing or saving, and
 * showLabelDialog shows a checkbox dialog whose result goes to a callback. The fields story,
 * activity and popupMenu are shared state that must be set before these methods run. showStoryMenu
 * rewrites storyRow and storyCatalog on each call, and prepareStoryFile later reads
 * storyRow.player. buildVideoPublishUrl is a standalone static helper.
 */
package app.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.StoryProgressUpdater;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Order;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.call.CacheFileManager;
import app.mediaedit.MediaClipList;
import app.mediaedit.ProcessTask;
import app.telbelor.edit.StoryItem;
import app.telbelor.edit.StoryUploader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class StoryActions {
    public Order story;
    public Booking storyCatalog;
    public StoryPreview storyRow;
    public BaseActivity activity;
    public StoryProgressUpdater storyEditor;
    public PopupMenu popupMenu;
    public boolean isOwner;
    public StoryShareDialog storyPicker;

    /**
     * Besides setting the icon, this forces the item visible, so the icon calls in showStoryMenu
     * also decide which items appear.
     */
    public final void applyMenuIcon(MenuItem menuItem, int iconId) {
        ViewHelper.setMenuItemIcon(this.popupMenu.getMenu(), menuItem.getItemId(), iconId, 8, R.color.monsoon);
        menuItem.setVisible(true);
    }

    /**
     * Shows a rounded dialog holding a LabelWithCheckBox with 24dp padding. Toggling the box
     * passes the new Boolean to onResult through a StoryResultListener in mode 0, while the OK
     * button only dismisses. Any failure during inflation or display is reported and swallowed,
     * and in that case onResult is never called.
     */
    public final void showLabelDialog(String text, boolean isChecked, AsyncCallback onResult) {
        BaseActivity activity = this.activity;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            alertDialogBuilder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogDismissListener());
            int padding = AppUtils.dpToPx(activity, 24);
            LabelWithCheckBox checkBoxView = (LabelWithCheckBox) activity.getViewFromLayout(Integer.valueOf(R.layout.label_checkbox_layout), null);
            checkBoxView.setPadding(padding, padding, padding, padding);
            checkBoxView.bind(null, text, isChecked, true);
            checkBoxView.setResultListener(new StoryResultListener(0, onResult));
            // The dialog is not shown while the activity is finishing, so no window is attached to
            // a closing activity.
            if (!(activity.isFinishing())) {
                alertDialogBuilder.setView(checkBoxView).create().show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Static helper that takes the actions object explicitly. It wraps the story's media in a
     * single-clip MediaClipList and starts TelbeLorEditActivity with it and the story. Both file
     * names are keyed on story.getPayment(), so a payment of 42 looks for story_file_42.
     */
    public static void openEditor(StoryActions toolbar) {
        Intent intent = new Intent(toolbar.activity, TelbeLorEditActivity.class);
        MediaClipList clipList = new MediaClipList();
        ProcessTask processTask = new ProcessTask();
        processTask.durationMs = toolbar.story.getLevel();
        // A confirmed story reads from the cache file and writes edits to a temp file of the same
        // name, using media type 3. Otherwise the temp file is the source, no target is set, and
        // the media type is 2.
        if (toolbar.story.isConfirmed()) {
            File sourceFile = CacheFileManager.getCacheFile("story_file_" + toolbar.story.getPayment());
            processTask.targetFile = CacheFileManager.getTempFile("story_file_" + toolbar.story.getPayment());
            processTask.sourceFile = sourceFile;
            processTask.mediaType = 3;
        } else {
            processTask.sourceFile = CacheFileManager.getTempFile("story_file_" + toolbar.story.getPayment());
            processTask.mediaType = 2;
        }
        // A missing source only shows a message, and the editor is not started.
        if (!processTask.sourceFile.exists()) {
            toolbar.activity.showMsg(AppUtils.getString(R.string.story_editstory_nomedia));
        } else {
            clipList.clips = new ArrayList<>();
            clipList.clips.add(processTask);
            intent.putExtra("mediaInfo", clipList);
            intent.putExtra("storyPost", toolbar.story);
            toolbar.activity.startActivity(intent);
        }
    }

    /**
     * Produces a file for the current story and hands it to onComplete. Confirmed stories go to
     * the uploader's executor; other stories are captured from the screen as a PNG. Only the
     * capture branch calls onFailed. In the confirmed branch an exception is reported, but
     * onComplete is not told.
     */
    public final void prepareStoryFile(AsyncCallback onComplete) {
        if (this.story.isConfirmed()) {
            StoryUploader storyUploader = this.storyRow.player;
            // getClass() throws a NullPointerException at once if storyRow has no player. Because
            // this line sits before the try, that exception reaches the caller.
            storyUploader.getClass();
            File outputFile = CacheFileManager.getCacheFile("story_post");
            try {
                // Without a static uploader instance, the story_post cache file is passed on
                // directly, as it stands.
                if (StoryUploader.instance != null) {
                    // The id of the story at the uploader's current index is used both as the
                    // timestamp and as the source of the upload key.
                    Long timestamp = ((StoryItem) storyUploader.stories.get(storyUploader.index)).id;
                    String storyId = StoryUploader.buildUploadKey(timestamp);
                    // The executor is created on first use and kept on the uploader. Later calls
                    // reuse its single worker thread, so jobs run one at a time in submission
                    // order.
                    if (storyUploader.executor == null) {
                    	storyUploader.executor = Executors.newSingleThreadExecutor();
                    }
                    // Deleting the file before submitting means no output from an earlier call
                    // remains at this path when the job starts.
                    if (outputFile.exists()) {
                    	outputFile.delete();
                    }
                    // onComplete is handed to the queued job rather than being called here.
                    storyUploader.executor.submit(new PositionRunnable(storyUploader, timestamp, storyId, outputFile, onComplete, 1));
                } else {
                    onComplete.onSuccesfull(outputFile);
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } else {
            StoryUploader storyUploader = this.storyRow.player;
            storyUploader.getClass();
            File tempFile = null;
            try {
                tempFile = CacheFileManager.getTempFile("story_post");
                ViewGroup overlayLayout = (ViewGroup) storyUploader.activity.findViewById(R.id.telbelor_overlay_layout);
                ImageLoader imageLoader = ImageLoader.getInstance();
                View storyView = storyUploader.previewImage;
                // Measured sizes are zero before layout, so the preview must already be laid out
                // for the capture to have its real size.
                int viewWidth = storyView.getMeasuredWidth();
                int viewHeight = storyUploader.previewImage.getMeasuredHeight();
                imageLoader.getClass();
                Bitmap backgroundBitmap = ImageLoader.captureView(viewWidth, storyView, viewHeight);
                // When the overlay layout exists, both captures are drawn at the top-left of a new
                // ARGB_8888 bitmap the size of the background, overlay on top. Any part of the
                // overlay beyond those bounds is clipped by the canvas.
                if (overlayLayout != null) {
                    ImageLoader imageLoader2 = ImageLoader.getInstance();
                    int overlayWidth = overlayLayout.getMeasuredWidth();
                    // viewHeight is reused here to hold the overlay's height.
                    viewHeight = overlayLayout.getMeasuredHeight();
                    imageLoader2.getClass();
                    Bitmap overlayBitmap = ImageLoader.captureView(overlayWidth, overlayLayout, viewHeight);
                    Bitmap combinedBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(1);
                    Canvas canvas = new Canvas(combinedBitmap);
                    canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
                    canvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, paint);
                    backgroundBitmap = combinedBitmap;
                }
                ImageLoader.saveAsPng(backgroundBitmap, tempFile);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
                onComplete.onFailed();
                return;
            }
            // Called only after the capture and save have completed without an exception.
            onComplete.onSuccesfull(tempFile);
        }
    }

    /**
     * Synchronized on this object, so concurrent calls build at most one popup.
     */
    public final synchronized void showStoryMenu(ImageView anchorView, StoryPreview storyRow, Booking storyCatalog, boolean allViewed) {
        try {
            this.storyRow = storyRow;
            this.storyCatalog = storyCatalog;
            // After the first call, only storyRow and storyCatalog are updated and the cached menu
            // is shown again. Item visibility and the click listener from the first build are kept
            // even if the story, allViewed or isOwner have changed since.
            if (this.popupMenu != null) {
                this.popupMenu.show();
                return;
            }
            this.popupMenu = ViewHelper.createPopupMenu(this.activity, anchorView);
            this.popupMenu.inflate(R.menu.story_menu);
            MenuItem shareMenuItem = this.popupMenu.getMenu().findItem(R.id.story_menu_share);
            MenuItem reportMenuItem = this.popupMenu.getMenu().findItem(R.id.story_menu_report);
            MenuItem saveToGalleryItem = this.popupMenu.getMenu().findItem(R.id.story_menu_saveto_gallery);
            MenuItem notifyStoryMenuItem = this.popupMenu.getMenu().findItem(R.id.story_menu_notifystories);
            MenuItem hideStoryMenuItem = this.popupMenu.getMenu().findItem(R.id.story_menu_hidestories);
            MenuItem settingsMenuItem = this.popupMenu.getMenu().findItem(R.id.story_menu_settings);
            MenuItem editMenuItem = this.popupMenu.getMenu().findItem(R.id.story_menu_edit);
            MenuItem deleteMenuItem = this.popupMenu.getMenu().findItem(R.id.story_menu_delete);
            MenuItem stealthModeItem = this.popupMenu.getMenu().findItem(R.id.story_menu_stealthmode);
            // Icons and visibility are applied only when the menu is a MenuBuilder. Otherwise no
            // applyMenuIcon call runs, and only the hiding checks below take effect.
            if (this.popupMenu.getMenu() instanceof MenuBuilder) {
                ((MenuBuilder) this.popupMenu.getMenu()).setOptionalIconsVisible(true);
                this.applyMenuIcon(shareMenuItem, R.drawable.icon_social_share);
                this.applyMenuIcon(saveToGalleryItem, R.drawable.icon_download_black);
                // allViewed picks the item set. False adds report, notify and hide. True adds
                // settings, edit, stealth mode and delete, whose whole title gets a span coloured
                // -65536. Share and save-to-gallery are added in both cases.
                if (!allViewed) {
                    this.applyMenuIcon(reportMenuItem, R.drawable.icon_warning_shield);
                    this.applyMenuIcon(notifyStoryMenuItem, R.drawable.icon_notifications);
                    this.applyMenuIcon(hideStoryMenuItem, R.drawable.icon_password_hide);
                } else {
                    this.applyMenuIcon(settingsMenuItem, R.drawable.icon_settings);
                    this.applyMenuIcon(editMenuItem, R.drawable.icon_edit);
                    this.applyMenuIcon(stealthModeItem, R.drawable.icon_password_hide);
                    this.applyMenuIcon(deleteMenuItem, R.drawable.icon_remove);
                    SpannableString spannableString = new SpannableString(deleteMenuItem.getTitle().toString());
                    spannableString.setSpan(new ForegroundColorSpan(-65536), 0, spannableString.length(), 0);
                    deleteMenuItem.setTitle(spannableString);
                }
            }
            // These checks run after the icons and can only hide items. For example, a non-owner
            // never sees edit, even when allViewed is true.
            if (!this.isOwner) {
                editMenuItem.setVisible(false);
            }
            if (!this.story.isEnabled()) {
                shareMenuItem.setVisible(false);
                saveToGalleryItem.setVisible(false);
            }
            // Share also needs a positive score. An enabled story with score 0 loses share but
            // keeps save-to-gallery.
            if (this.story.getScore() <= 0) {
                shareMenuItem.setVisible(false);
            }
            // The listener receives this object, so it reads the storyRow and storyCatalog set by
            // the latest call.
            StoryMenuItemListener menuItemClickListener = new StoryMenuItemListener(this);
            this.popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            this.popupMenu.show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Builds a stream URL on the session base URL. Account id, file id, action and the current GMT
     * time each pass through AppUtils.encryptParam, while the SDK level is sent in clear. After
     * reporting the error, it returns null when fileId is null or any step throws, so callers must
     * handle null.
     */
    public static String buildVideoPublishUrl(Long fileId, String action, boolean encodeResponse, String extraParams) {
        try {
            if (fileId == null) {
                throw new IllegalArgumentException("getVideoPublishUrl action:" + action + " fileId can not be null");
            }
            // A null action falls back to streamfile.
            if (action == null) {
                action = "streamfile";
            }
            String accountId = String.valueOf(SessionState.DEFAULT.account.getAccountId());
            String encryptedAccountId = AppUtils.encryptParam(accountId, "PARAM_KEY_PLACEHOLDER");
            String streamFileIdStr = String.valueOf(fileId);
            String encryptedFileId = AppUtils.encryptParam(streamFileIdStr, "PARAM_KEY_PLACEHOLDER");
            // accountId is reused to hold the timestamp text; the encrypted account id was already
            // taken above.
            accountId = String.valueOf(DateUtils.gmtNow());
            String encryptedTimestamp = AppUtils.encryptParam(accountId, "PARAM_KEY_PLACEHOLDER");
            String encryptedAction = AppUtils.encryptParam(action, "PARAM_KEY_PLACEHOLDER");
            // With encodeResponse set, each encrypted value is URL-encoded as UTF-8, so characters
            // reserved in a query string survive.
            if (encodeResponse) {
            	encryptedAccountId = URLEncoder.encode(encryptedAccountId, StandardCharsets.UTF_8.name());
                if (encryptedFileId != null) {
                	encryptedFileId = URLEncoder.encode(encryptedFileId, StandardCharsets.UTF_8.name());
                }
                encryptedTimestamp = URLEncoder.encode(encryptedTimestamp, StandardCharsets.UTF_8.name());
                encryptedAction = URLEncoder.encode(encryptedAction, StandardCharsets.UTF_8.name());
            }
            String baseUrl = SessionState.DEFAULT.settings.getBaseUrl();
            // Parameter order is aId, fId, action, sdk, time, for example
            // base?aId=A&fId=F&action=X&sdk=33&time=T.
            baseUrl = baseUrl + "?aId=" + encryptedAccountId + "&fId=" + encryptedFileId + "&action=" + encryptedAction + "&sdk=" + Build.VERSION.SDK_INT + "&time=" + encryptedTimestamp;
            // extraParams is appended after an & only when it is not empty, and it is used as
            // given, without encoding.
            return !AppUtils.isEmpty(extraParams) ? baseUrl + "&" + extraParams : baseUrl;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return null;
        }
    }
}
