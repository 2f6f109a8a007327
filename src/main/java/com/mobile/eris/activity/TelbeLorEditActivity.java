/*
 * Builds the editing screen for one picked clip or photo and applies the user's edits to it before
 * it is posted. onCreate reads a serialized clip list and an optional story post from the intent
 * extras, keeps only the first clip, and hands control to init. init creates an ActionRunner from
 * that clip and shows either a timeline editor or a crop button, depending on the media type. It
 * then wires the tool buttons to TelbeLorEditClickListener codes. One tool view at a time is
 * swapped into toolPanel by showToolView and slid away by hideToolPanel. While doneButton carries
 * a tag, back and exit close the tool instead of asking to leave. Results from other activities
 * (request codes 22, 26, 27, 28) add a canvas background, stickers, audio or a location sticker,
 * and finish releases the editor, drawing canvas and audio player before closing.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.drawing.DrawingToolbar;
import app.drawing.EditOverlay;
import chat.giphy.GiphyPanel;
import app.util2.IntArrays;
import app.chat.image.FileUploader;
import app.call.AudioPlayer;
import app.mediaedit.MediaClipList;
import app.mediaedit.MediaTaskRunner;
import app.mediaedit.ProcessTask;
import app.mediaedit.ZoomController;
import app.audio.transcode.BackgroundTask;
import app.ui.EmoticonPanel;
import app.telbelor.edit.ActionRunner;
import app.telbelor.edit.AudioEditor;
import app.telbelor.edit.StoryUploader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.StoryElementCodec;

import com.mobile.android.eris.R;
import com.mobile.eris.drawing.DrawingCanvas;

import java.io.File;
import java.util.concurrent.Executors;

public class TelbeLorEditActivity extends BaseActivity {

    public StoryElementCodec helper;
    /**
     * Parent layout passed to every EditOverlay created here for stickers and location stickers.
     */
    public RelativeLayout rootLayout;
    public ViewGroup contentContainer;
    public ImageView cropButton;

    public GiphyPanel mediaLoader;
    public ActionRunner editorController;
    /**
     * Created lazily by getDrawingController; read it through that getter, since the field stays
     * null until a caller needs the toolbar.
     */
    public DrawingToolbar drawingController;
    public EmoticonPanel config;
    public View previewView;
    /**
     * Created on the first showPopup call and reused afterwards, keeping its context and rounded
     * background.
     */
    public ZoomController sharePopup;

    /**
     * Set only when init takes the timeline branch for media types 3 or 7; finish checks it for
     * null because it stays null for other media.
     */
    public AudioEditor videoPlayer;
    /**
     * The first clip of the intent's list; every editing step in this activity works on this
     * single item.
     */
    public ProcessTask mediaItem;
    public Point screenSize;
    /**
     * Null when the intent has no "storyPost" extra, and in that case init starts background
     * processing of the clip.
     */
    public com.mobile.eris.model.Order storyPost;

    /**
     * Its ABOVE rule is dropped while the keyboard is shown and restored when it hides, so it can
     * use the space the video edit view normally takes.
     */
    public ViewGroup playerContent;
    /**
     * Holds at most one tool view, because showToolView removes all children before adding the new
     * one.
     */
    public ViewGroup toolPanel;
    /**
     * A non-null tag makes showExitDialog close the tool panel instead of asking; hideToolPanel
     * clears the tag and resets the icon.
     */
    public ImageView doneButton;

    /**
     * True only when the timeline editor is shown; it gates every visibility toggle of the video
     * edit view, so image edits never reveal it.
     */
    public boolean hasVideoView;
    /**
     * Tracked so hideToolPanel dismisses the keyboard only when it is actually up.
     */
    public boolean keyboardVisible;

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Any failure is reported and the activity is closed. An
        // empty clip list throws at clips.get(0), so init never runs.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_telbelor_edit);

            Bundle extras = this.getIntent().getExtras();
            MediaClipList item = (MediaClipList) extras.getSerializable("mediaInfo");
            // getSerializable returns null for a missing key, so storyPost is optional; mediaInfo
            // is not, and its absence fails at the item.clips dereference.
            storyPost = (com.mobile.eris.model.Order) this.getIntent().getExtras().getSerializable("storyPost");
            mediaItem = item.clips.get(0);

            this.changeStatusBarColor(R.color.black);
            this.changeNavigationBarColor(R.color.black);

            screenSize = AppUtils.getScreenSize(this);
            // Portrait is locked here, and the layout code (margins and screen size) assumes that
            // orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Runs last because init reads mediaItem and storyPost, which must already be
            // assigned.
            this.init();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            // Closing here still runs this class's finish, which tolerates a null editorController
            // and a null videoPlayer left by a failed init.
            this.finish();
        }
    }

    @Override
    public final void onHideKeyboard() {
        keyboardVisible = false;
        // A zero margin makes adjustBottomMargin restore the resting layout rather than apply a
        // zero offset.
        this.adjustBottomMargin(0);
    }

    @Override
    public final void onShowKeyboard(int size) {
        keyboardVisible = true;
        // The keyboard height becomes the bottom margin, so the toolbar and tool panel sit just
        // above the keyboard.
        this.adjustBottomMargin(size);
    }

    @Override
    public final void finish() {
        try {
            // Stays null if init failed before creating it; the canvas is then left untouched as
            // well.
            if (editorController != null) {
                editorController.release();

                // May create the toolbar here when no tool used it yet, only so its canvas can be
                // cleared and hidden.
                DrawingToolbar toolbar = this.getDrawingController();
                // Nested try, so a canvas failure does not skip releasing the audio player below.
                try {
                    toolbar.canvas.clear();
                    toolbar.canvas.setVisibility(View.GONE);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }

            if (videoPlayer != null) {
                try {
                    AudioPlayer audioPlayer = videoPlayer.player;
                    if (audioPlayer != null) audioPlayer.release();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        } finally {
            // Runs in finally so the activity closes even if any release step throws.
            super.finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open tool panel; only when none is visible does it ask about
        // leaving the editor.
        if (toolPanel.getVisibility() == View.VISIBLE) {
            this.hideToolPanel();
        } else {
            this.showExitDialog();
        }
    }

    public final void init() {
        try {
            playerContent = findViewById(R.id.telbelor_player_content);
            toolPanel = findViewById(R.id.telbelor_edit_tool_items_layout);
            // Hidden until showToolView fills it; it is made visible after layout by the posted
            // MediaEditRunnable.
            toolPanel.setVisibility(View.GONE);

            doneButton = findViewById(R.id.drawing_edit_done);
            cropButton = findViewById(R.id.telbelor_edit_img_crop);

            this.attachKeyboardListeners(playerContent);

            editorController = new ActionRunner(this);
            editorController.setItems(StoryUploader.createItems(mediaItem));

            View videoEditViewIll = findViewById(R.id.telbelor_video_edit_view);
            // Types 3 and 7 get the timeline editor (the picker assigns 7 to gallery videos);
            // every other type gets the crop button instead.
            if (IntArrays.matches(3, mediaItem.mediaType) || IntArrays.matches(7, mediaItem.mediaType)) {
                videoPlayer = new AudioEditor(this, mediaItem.sourceFile.getAbsolutePath(), editorController);
                // The timeline length comes from durationMs, which the picker has already capped
                // to the configured maximum.
                videoPlayer.initTimeline(mediaItem.durationMs);
                videoEditViewIll.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.GONE);
                hasVideoView = true;
            } else {
                videoEditViewIll.setVisibility(View.GONE);
                hasVideoView = false;
                cropButton.setVisibility(View.VISIBLE);
                // Code 7 is the crop action; the javadoc on bindToolButtons lists the other codes.
                cropButton.setOnClickListener(new TelbeLorEditClickListener(this, 7));
            }

            this.bindToolButtons();

            View previewView = findViewById(R.id.telbelor_preview_image);
            View playerLayoutIll = findViewById(R.id.telbelor_player_layout);

            // Posted, so the task runs after the current layout pass and can rely on the views'
            // final sizes.
            playerContent.post(new UiUpdateTask(this, playerLayoutIll, 5));

            doneButton.setOnClickListener(new TelbeLorEditClickListener(this, 8));

            // Background processing of the clip starts only for a new story, meaning no post was
            // passed in.
            if (storyPost == null) this.processInBackground();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * With margin > 0 (keyboard up), the toolbar and tool panel are raised by that many pixels and
     * the timeline is hidden. With 0 they return to rest: the toolbar 10dp above the bottom, the
     * panel at 0, and the player again pinned above the video edit view.
     */
    public final void adjustBottomMargin(int margin) {
        try {
            View videoEditViewIll = findViewById(R.id.telbelor_video_edit_view);
            View toolBar = findViewById(R.id.telbelor_edit_tool_bar);
            // Looks up the same view that the toolPanel field holds.
            ViewGroup toolPanel = findViewById(R.id.telbelor_edit_tool_items_layout);

            RelativeLayout.LayoutParams toolBarParams = (RelativeLayout.LayoutParams) toolBar.getLayoutParams();
            RelativeLayout.LayoutParams toolPanelParams = (RelativeLayout.LayoutParams) toolPanel.getLayoutParams();
            RelativeLayout.LayoutParams playerContentParams = (RelativeLayout.LayoutParams) playerContent.getLayoutParams();

            if (margin > 0) {
                toolBarParams.bottomMargin = margin;
                toolPanelParams.bottomMargin = margin;
                playerContentParams.removeRule(RelativeLayout.ABOVE);
                if (hasVideoView) videoEditViewIll.setVisibility(View.INVISIBLE);
            } else {
                toolBarParams.bottomMargin = AppUtils.dpToPx(this, 10);
                toolPanelParams.bottomMargin = 0;
                playerContentParams.addRule(RelativeLayout.ABOVE, R.id.telbelor_video_edit_view);
                if (hasVideoView) videoEditViewIll.setVisibility(View.VISIBLE);
            }
            // Writing the params back triggers a new layout with the changed margins and rules.
            toolBar.setLayoutParams(toolBarParams);
            toolPanel.setLayoutParams(toolPanelParams);
            playerContent.setLayoutParams(playerContentParams);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Each call builds a fresh MediaTaskRunner with scale 0 and submits a BackgroundTask (code 21)
     * for mediaItem. The task runs on a single-thread executor, off the UI thread.
     */
    public final void processInBackground() {
        try {
            float scale = 0;
            ProcessTask item = mediaItem;

            MediaTaskRunner dispatcher = new MediaTaskRunner();
            dispatcher.scale = scale;
            // The runner gets its own single-thread executor when it has none, so tasks submitted
            // to it run one at a time.
            if (dispatcher.executor == null) dispatcher.executor = Executors.newSingleThreadExecutor();
            dispatcher.executor.submit(new BackgroundTask(dispatcher, item, 21));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Listener codes 0 to 6 here, 7 for crop and 8 for done are the keys TelbeLorEditClickListener
     * acts on, so each must stay unique.
     */
    public final void bindToolButtons() {
        ImageView b6 = findViewById(R.id.telbelor_edit_tool_emoji);
        ImageView b5 = findViewById(R.id.telbelor_edit_tool_gif);
        ImageView b4 = findViewById(R.id.telbelor_edit_tool_text);
        ImageView b3 = findViewById(R.id.telbelor_edit_tool_add_photo);
        ImageView b2 = findViewById(R.id.telbelor_edit_tool_location);
        ImageView b1 = findViewById(R.id.telbelor_edit_tool_drawing);

        View b0 = findViewById(R.id.telbelor_edit_tool_next);

        b0.setOnClickListener(new TelbeLorEditClickListener(this, 0));
        b2.setOnClickListener(new TelbeLorEditClickListener(this, 1));
        b5.setOnClickListener(new TelbeLorEditClickListener(this, 2));
        b4.setOnClickListener(new TelbeLorEditClickListener(this, 3));
        b3.setOnClickListener(new TelbeLorEditClickListener(this, 4));
        b1.setOnClickListener(new TelbeLorEditClickListener(this, 5));
        b6.setOnClickListener(new TelbeLorEditClickListener(this, 6));
    }

    public final DrawingToolbar getDrawingController() {
        if (drawingController == null) drawingController = new DrawingToolbar(this);
        return drawingController;
    }

    public final void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedDialog);

            // Checked before any dialog is built: with a tool open, back or exit only closes the
            // tool.
            if (doneButton.getTag() != null) {
                this.hideToolPanel();
                return;
            }

            // Yes runs DialogActionListener code 5 on this activity; No uses DialogDismissListener
            // code 12.
            builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogActionListener(
                    this,
                    5
            )).setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(12));

            AlertDialog l_dialog = builder
                    .setTitle(AppUtils.getString(R.string.general_confirmation))
                    .setMessage(AppUtils.getString(R.string.media_edit_exit_confirm))
                    .create();

            // Skipped while the activity is finishing, since its window may already be going away.
            if (!this.isFinishing()) l_dialog.show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Slides the panel down by its own measured height over 300 ms, with fillAfter holding the end
     * position until AnimationCleanupListener (code 1) handles the end. The reset steps below run
     * even when the panel was not visible.
     */
    public final void hideToolPanel() {
        try {
            if (toolPanel.getVisibility() == View.VISIBLE) {
                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, toolPanel.getMeasuredHeight());
                animate.setDuration(300);
                animate.setFillAfter(true);
                animate.setAnimationListener(new AnimationCleanupListener(this, 1));
                toolPanel.startAnimation(animate);
            }

            // Removing the touch listener stops drawing on the canvas; showToolView re-attaches it
            // for mode 3.
            this.getDrawingController().canvas.setOnTouchListener(null);
            doneButton.setTag(null);
            doneButton.setImageDrawable(this.getDrawable(R.drawable.icon_close));

            if (hasVideoView) findViewById(R.id.telbelor_video_edit_view).setVisibility(View.VISIBLE);
            if (keyboardVisible) this.hideKeyboard(null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * togglePanel returns a view to show in tool mode 2, or null, which closes the panel. status
     * true hides the timeline while the popup is active, and false shows it again.
     */
    public final void showPopup(View view, boolean status) {
        try {
            if (sharePopup == null) {
                ZoomController popup = new ZoomController();

                popup.context = this;

                Drawable wrapper = this.getDrawable(R.drawable.rounded_background_sharing);
                popup.background = wrapper;

                sharePopup = popup;
            }

            View panel = sharePopup.togglePanel(view, status);
            if (panel != null) {
                this.showToolView(panel, 2);
            } else {
                this.hideToolPanel();
            }

            if (hasVideoView) {
                findViewById(R.id.telbelor_video_edit_view).setVisibility(status ? View.INVISIBLE : View.VISIBLE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void showToolView(View view, int mode) {
        try {
            // Mode 3 is the drawing tool: the canvas gets its own touch listener so strokes are
            // captured.
            if (mode == 3) {
                DrawingCanvas canvas = this.getDrawingController().canvas;
                canvas.setOnTouchListener(canvas.touchListener);
            }

            // reset
            toolPanel.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the panel in layout, so it is measured before
            // MediaEditRunnable (code 0) runs after the next layout pass.
            toolPanel.removeAllViews();

            // add panel view
            toolPanel.addView(view);
            toolPanel.post(new MediaEditRunnable(this, 0));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Static so listeners can call it with the activity. Unsupported URLs show an error message
     * and stop. Otherwise the panel closes and a sticker is added from the stored base URL joined
     * directly to url, with type 2 for SVG and 1 otherwise, direction 1 and listener code 7.
     */
    public static void processMediaFile(TelbeLorEditActivity activity, String url, boolean isSvg) {
        try {
            if (AppUtils.isUnsupported(url)) {
                String str = AppUtils.getString(R.string.live_error_unsupported_video);
                activity.showMsg(str);
                return;
            }

            activity.hideToolPanel();

            String baseUrl = AppHelper.getStoredBaseUrl();
            String urlPath = baseUrl + url;

            int type = 1;
            if (isSvg) {
                type = 2;
            }
            int direction = 1;

            EditOverlay editOverlay = new EditOverlay(activity.rootLayout, true, new MediaEditListener(activity, 7), direction);
            editOverlay.addSticker(type, urlPath);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 22 sets the first picked image as the canvas background, 28 adds a
        // location sticker, 27 offers the first picked file as audio, and 26 adds every picked
        // file as a type-3 sticker.
        super.onActivityResult(requestCode, resultCode, data);
        FileUploader uploader = FileUploader.instance;

        try {
            if (requestCode == 22) {
                if (resultCode == RESULT_OK) {
                    // Only paths[0] is used for the background; any further picked files are
                    // ignored.
                    String[] paths = uploader.extractPaths(this, data);
                    if (paths != null && paths.length > 0) {
                        DrawingToolbar toolbar = this.getDrawingController();

                        String filePath = paths[0];
                        try {
                            File file = new File(filePath);
                            Bitmap b = ImageLoader.decodeFile(file);
                            toolbar.canvas.setCanvasBackground(b);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }
                }
            } else if (requestCode == 28) {
                if (resultCode == RESULT_OK) {
                    // getDouble returns 0.0 when a key is missing, so a result without coordinates
                    // still yields a sticker at 0,0.
                    double lat = data.getExtras().getDouble("lat");
                    double lng = data.getExtras().getDouble("lng");

                    try {
                        EditOverlay l_EditOverlay = new EditOverlay(rootLayout, true, new MediaEditListener(this, 6), 2);
                        l_EditOverlay.addLocationSticker(lat, lng);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
            } else if (requestCode == 27) {
                if (resultCode == RESULT_OK) {
                    String[] paths = uploader.extractPaths(this, data);
                    // Relies on videoPlayer existing, which holds only for the timeline media
                    // types.
                    if (paths != null && paths.length > 0) videoPlayer.showAddAudioDialog(new File(paths[0]));
                }
            } else if (requestCode == 26) {
                if (resultCode == RESULT_OK) {
                    String[] paths = uploader.extractPaths(this, data);
                    if (paths != null && paths.length > 0) {
                        for (String path : paths) {
                            // Each sticker has its own try, so one bad file does not stop the
                            // remaining paths from being added.
                            try {
                                int mode = 1;

                                EditOverlay l_EditOverlay = new EditOverlay(rootLayout, true, new MediaEditListener(this, 4), mode);
                                l_EditOverlay.addSticker(3, path);
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
