/*
 * Places stickers, a location badge and editable text on a container view and wires touch handling
 * for each. Every add method builds a view and then calls attachView, which stores it as
 * currentView and adds it to the container, then calls setupGestures, which binds drag, scale and
 * gesture detectors to that view. Most other methods act on whatever currentView holds, so they
 * depend on an earlier attach. requestEditing and dismissEditing switch focus and the soft
 * keyboard for text items. handleFocusChange shows or hides a dashed frame found in the
 * container's parent and notifies the selection listener.
 */
package app.drawing;

import app.audio.transcode.ActionRunnable;
import app.audio.transcode.BackgroundTask;
import app.base2.ActivityStack;
import app.base2.AnimationState;
import app.ui.InputWatcher;
import app.ui.ReactionGestureListener;
import app.ui.TouchDispatcher;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.PlatformCompat;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public final class EditOverlay {
    /**
     * Views are added here; its parent is searched for the dashed frame by id.
     */
    public final ViewGroup container;
    public final InputMethodManager inputMethodManager;
    /**
     * The item every operation acts on. It is set only by attachView inside this class and is null
     * until the first attach.
     */
    public View currentView;
    /**
     * When false, setupGestures installs no touch listener, so items can't be dragged or scaled.
     */
    public final boolean gesturesEnabled;
    public final Point screenSize;
    public float touchX, touchY;
    public SelectionListener selectionListener;

    /**
     * Only this constructor sets selectionListener. An overlay built with the two-argument form
     * never notifies a listener, and handleFocusChange then never places the cursor.
     */
    public EditOverlay(ViewGroup v, boolean gesturesEnabled, SelectionListener s, int mode) {
        this(v, gesturesEnabled);
        this.selectionListener  = s;
    }

    public EditOverlay(ViewGroup viewGroup, boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
        this.container = viewGroup;
        // Read once at construction, so a later screen size change isn't reflected.
        screenSize = AppUtils.getScreenSize(viewGroup.getContext());

        inputMethodManager = (InputMethodManager)viewGroup.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ActivityStack.getTopActivity();
    }

    /**
     * Type 1 gives a 60dp square, type 2 gives 70dp, and any other value gives 150dp.
     */
    public void addSticker(int stickerSizeType, String sticker) {
        ImageView image = new ImageView(container.getContext());
        int dpSize = 150;
        if (stickerSizeType == 1) dpSize = 60;
        else if (stickerSizeType == 2) dpSize = 70;
        int size = AppUtils.dpToPx(container.getContext(), dpSize);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        image.setLayoutParams(params);

        // Passing false rather than null makes attachView hide the view and post its follow-up
        // action.
        addEmojiSticker(image, sticker, false);
    }

    /**
     * The sticker string is kept as a tag on the view so it can be read back from the view later;
     * editing null shows the view at once with no posted action.
     */
    public void addGifSticker(GifImageView image, String sticker, Boolean editing) {
        image.setTag(R.id.telbelor_edit_tool_gif, sticker);
        // The payload must be a MainActivity or the cast throws.
        MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
        ((app.storage.ImageLoader) mainActivity.services.mediaHandler).loadGif(sticker, image);

        attachView(image, editing);
        setupGestures();
    }

    public void addEmojiSticker(ImageView image, String sticker, Boolean editing) {
        int padding = AppUtils.dpToPx(container.getContext(), 5);
        image.setTag(R.id.telbelor_edit_tool_emoji, sticker);

        MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
        ((app.storage.ImageLoader) MainActivity.services.imageLoader).loadImage(sticker, image, "loadAsBitmap");

        image.setPadding(padding, padding, padding, padding);

        attachView(image, editing);
        setupGestures();
    }

    /**
     * editing is a Boolean, so null is a third state. Null adds the view as it is. True or false
     * hides it and posts ActionRunnable mode 8 with that value.
     */
    public final void attachView(View view, Boolean editing) {
        currentView = view;
        container.addView(view);
        if (editing != null) {
            view.setVisibility(View.INVISIBLE);
            // View.post runs the action on the UI thread once the view is attached, so its
            // measured size is available by then.
            view.post(new ActionRunnable(this, 8, editing, view));
        }
    }

    /**
     * Builds a rounded horizontal badge made of a 25dp icon followed by a bold 18sp label.
     */
    public void addLocationSticker(double latitude, double longitude) {
        LinearLayout layout = new LinearLayout(container.getContext());

        ImageView image = new ImageView(container.getContext());
        int dpSize = 25;
        int size = AppUtils.dpToPx(container.getContext(), dpSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_VERTICAL;
        image.setLayoutParams(params);

        TextView text = new TextView(container.getContext());
        text.setText(AppUtils.getString(R.string.location_title));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setTypeface(null, Typeface.BOLD);
        text.setTextColor(container.getContext().getResources().getColor(R.color.nearWhite));

        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsText.leftMargin = AppUtils.dpToPx(container.getContext(), 2);
        paramsText.gravity = Gravity.CENTER_VERTICAL;
        text.setLayoutParams(paramsText);

        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackground(container.getContext().getDrawable(R.drawable.rounded_background_gray));
        // The icon must be child 0, because fillLocationLayout reads getChildAt(0) as an
        // ImageView.
        layout.addView(image);
        layout.addView(text);

        fillLocationLayout(layout, latitude, longitude, true);
    }

    public void fillLocationLayout(LinearLayout layout, double latitude, double longitude, Boolean editing) {
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Locale.US forces a dot decimal separator. For example, 41.01234 and 28.97891 give the
        // key "41.012:28.979".
        String key = String.format(Locale.US, "%.3f", latitude) + ":" + String.format(Locale.US, "%.3f", longitude);
        layout.setTag(R.id.location_map, key);

        ImageView image = (ImageView) layout.getChildAt(0);
        image.setColorFilter(container.getContext().getResources().getColor(R.color.nearWhite), PorterDuff.Mode.SRC_IN);
        image.setImageDrawable(container.getContext().getDrawable(R.drawable.icon_geo_location));
        int padding = AppUtils.dpToPx(container.getContext(), 5);
        // With padding p, the sides are left p, top p/2 (integer division), right 2p and bottom p.
        // For example, p = 15 gives 15, 7, 30, 15.
        layout.setPadding(padding, padding / 2, padding * 2, padding);

        attachView(layout, editing);
        setupGestures();
    }

    public void addText() {
        OverlayEditText editor = new OverlayEditText(container.getContext());
        editor.setHint(AppUtils.getString(R.string.drawing_add_text));
        editor.setHintTextColor(container.getContext().getResources().getColor(R.color.iron));
        editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        editor.setTypeface(null, Typeface.BOLD);

        // True makes the new editor start hidden; its posted ActionRunnable then runs.
        setupTextEditor(editor, true);
    }

    public void setupTextEditor(OverlayEditText editor, Boolean editing) {
        // This runs only on API 29 (Q) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PlatformCompat.setCursorDrawable(editor);
        }

        int padding = AppUtils.dpToPx(container.getContext(), 5);
        editor.setPadding(padding * 2, padding, padding * 2, padding);
        editor.addTextChangedListener(new InputWatcher(editor, 2 , this));

        if (editing != null) editor.setVisibility(View.INVISIBLE);
        attachView(editor, editing);
        // This is posted even when editing is null, unlike attachView's mode 8 action.
        editor.post(new ActionRunnable(this, 9, editing, editor));

        // OR keeps the existing input type flags and only adds no-suggestions.
        editor.setInputType(editor.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    // Maps the touch point to a character offset, line by line and then char by char.
    public final synchronized void placeCursor(MotionEvent event, final OverlayEditText editor) {
        // Rows come from split("\n"), so only newline-separated lines count and a soft-wrapped
        // line is one row. Example: with "ab\ncd", line height 40, y = 50 and 10px characters, the
        // line is 1 and pos starts at 3 (the length of "ab" plus its newline). For x = 15, the
        // loop adds 'c' (lastX 10) and then 'd' (lastX 20), so pos = 5. If the line index is past
        // the last row, pos can exceed the text length, and the final clamp handles that.
        try {
            if (editor.getText() != null && editor.getText().length() > 0) {
                int x = Math.round(event.getX());
                int y = Math.round(event.getY());
                int textHeight = editor.getLineHeight();
                int line = y / textHeight;
                String[] texts = editor.getText().toString().split("\n");
                int pos = 0;
                for (int i = 0; i < line && i < texts.length; i++) {
                    pos += texts[i].length() + 1;
                }
                if (line < texts.length) {
                    int lastX = 0;
                    int i = 0;
                    while (lastX < x && i < texts[line].length()) {
                        lastX += editor.getPaint().measureText(String.valueOf(texts[line].charAt(i)));
                        i++;
                        pos++;
                    }
                }
                editor.setSelection(pos > editor.getText().length() ? editor.getText().length() : pos);
            }
        } catch (Exception exception) {
            // The exception is reported and swallowed, so a bad event doesn't break touch
            // handling.
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    /**
     * This acts only on a text item. Turning off focusable-in-touch-mode keeps a later tap from
     * refocusing it.
     */
    public final void dismissEditing() {
        if(currentView instanceof OverlayEditText) {
            OverlayEditText editor = (OverlayEditText) currentView;
            editor.clearFocus();
            editor.setCursorVisible(false);
            inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            editor.setFocusableInTouchMode(false);

            // The hint is cleared so an empty placeholder isn't drawn. An editor holding only
            // whitespace is removed, but currentView still points to it.
            if (!"".equals(editor.getHint())) editor.setHint("");
            if (editor.getText() != null && editor.getText().toString().trim().length() == 0)
                container.removeView(editor);
        }
    }

    /**
     * A fresh detector set and AnimationState is created on each call and bound to currentView, so
     * call this after attachView.
     */
    public final void setupGestures() {
        if (gesturesEnabled) {
            GestureDetector gestureDetector = new GestureDetector(container.getContext(), new ReactionGestureListener(this, 1));
            ZoomScaleListener scaleListener = new ZoomScaleListener(this, 0);
            ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(container.getContext(), scaleListener);
            AnimationState animationState = new AnimationState();
            currentView.setOnTouchListener(new DragRotateTouchListener(this, animationState, gestureDetector, scaleGestureDetector));
        }
    }

    public final void requestEditing() {
        try {
            if (currentView instanceof OverlayEditText) {
                OverlayEditText editor = (OverlayEditText) currentView;
                editor.setFocusableInTouchMode(true);
                editor.requestFocus();
                editor.setCursorVisible(true);
                inputMethodManager.showSoftInput(editor, 0);
            }
            // The container listener is installed whatever the type of the current view.
            container.setOnTouchListener(new TouchDispatcher(this, 5));
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    public static void handleFocusChange(EditOverlay overlay, MotionEvent event, boolean editing) {
        try {
            // The dashed frame is a sibling found in the container's parent. If it is missing,
            // that step is skipped.
            ViewGroup parent = (ViewGroup) overlay.container.getParent();
            View dashed = parent.findViewById(R.id.telbelor_edit_dashed);
            if (dashed != null) {
                if (editing) {
                    dashed.setVisibility(View.VISIBLE);
                    overlay.updateDashedPosition();
                } else dashed.setVisibility(View.GONE);
            }
            if (overlay.selectionListener != null) {
                overlay.selectionListener.onSelectionChanged(overlay.currentView, editing);

                // The cursor is placed only when a listener exists, editing is starting and the
                // item is text.
                if (editing && overlay.currentView instanceof OverlayEditText)
                    overlay.placeCursor(event, (OverlayEditText) overlay.currentView);
            }
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    /**
     * The dashed view must exist here, since it is dereferenced without a check. Posting on
     * currentView defers BackgroundTask mode 23 until after that view's pending layout.
     */
    public final void updateDashedPosition() {
        ViewGroup parent = (ViewGroup) container.getParent();
        View dashed = parent.findViewById(R.id.telbelor_edit_dashed);
        if (dashed.getVisibility() == View.VISIBLE) {
            currentView.post(new BackgroundTask(this, dashed, 23));
        }
    }

    public static void centerText(EditOverlay overlay, EditText text) {
        ViewGroup container = overlay.container;
        try {
            int padding = AppUtils.dpToPx(container.getContext(), 100);
            // Centred horizontally; vertically it is raised by 100dp but never above 100dp from
            // the top. Example at 3x density (300px), container 1080x1920, text 400x120: x =
            // 540-200 = 340, y = 960-60-300 = 600. With a container height of 600, y would be -60
            // and is raised to 300.
            int startX = (container.getMeasuredWidth() / 2) - (text.getWidth() / 2);
            int startY = (container.getMeasuredHeight() / 2) - (text.getHeight() / 2) - padding;
            if (startY < padding) startY = padding;
            text.setX(startX);
            text.setY(startY);

            // This reveals text hidden by attachView.
            if (text.getVisibility() == View.INVISIBLE) text.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    // Keeps the current view inside the container bounds.
    public static void clampPosition(EditOverlay overlay, float x, float y) {
        // x is bounded to [0, containerWidth - viewWidth]. For example, with widths 1000 and 200,
        // x = 900 becomes 800 and x = -5 becomes 0. The upper check runs last, so a view wider
        // than the container ends at a negative x. Measured sizes are 0 before layout.
        ViewGroup container = overlay.container;
        View currentView = overlay.currentView;
        if (x < 0) x = 0;
        if (x > container.getMeasuredWidth() - currentView.getMeasuredWidth()) {
            x = container.getMeasuredWidth() - currentView.getMeasuredWidth();
        }
        if (y < 0) y = 0;
        if (y > container.getMeasuredHeight() - currentView.getMeasuredHeight()) {
            y = container.getMeasuredHeight() - currentView.getMeasuredHeight();
        }

        currentView.setX(x);
        currentView.setY(y);
    }
}
