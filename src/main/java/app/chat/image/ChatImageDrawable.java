/*
 * Wraps one image from a chat or live-broadcast message, or a sticker to be placed in an input
 * field, as a drawable whose visible content is the inner image drawable filled in after loading.
 * The chat constructor decrypts the hash query parameter when a chat encryption key is set, reads
 * the fileId and registers the drawable per chat id in the ChatActivity for touch handling. A
 * loader then supplies the picture through setBitmap or setBlurredDrawable, sizes it with
 * applyBounds and makes the host show it with insertSticker. Each draw paints the inner image,
 * then an overlay for deleted or adult photos, and then a scroll-and-caption step or just the
 * caption.
 */
package app.chat.image;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.crypto.CipherConfig;
import app.ui.InputWatcher;
import app.ui.TaskCallback;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatRecord;

import java.util.ArrayList;
import java.util.List;

public final class ChatImageDrawable extends BitmapDrawable {
    /**
     * The picture actually painted; draw returns early while it is null, so nothing shows until
     * setBitmap or setBlurredDrawable has run.
     */
    public Drawable image;
    public final BaseActivity activity;
    public final View view;
    /**
     * Together with index these pick out the last item of a chat or live list; a count of zero
     * turns off the scroll and caption step in prepareDraw.
     */
    public final int chatItemCount;
    public final int liveItemCount;
    public String url;
    public boolean photoDeleted = false;
    public String caption = null;
    /**
     * The first draw calls prepareDraw, which may scroll as well as draw the caption; every later
     * draw only redraws the caption.
     */
    public boolean firstDraw = true;
    /**
     * Set only by the chat constructor when the URL carries the fileId prefix; it stays null in
     * the editor constructor and for non-chat activities.
     */
    public Long fileId = null;
    public final String fileIdPrefix = "/image?fileId=";
    public final String stickerPath = "/img/stickers/grp1/";
    public boolean animated;
    public TaskCallback listener;
    public int index;

    /**
     * Used as the left x of the caption background rectangle.
     */
    public static final int NONE = 0;
    //region Constructor

    public ChatImageDrawable(BaseActivity activity, TextView view, String url, int index,
                             int chatItemCount, int liveItemCount, String caption, TaskCallback listener) {
        this.activity = activity;
        this.view = view;
        this.index = index;
        this.chatItemCount = chatItemCount;
        this.liveItemCount = liveItemCount;
        // If decryption throws, the exception is reported and the URL is kept exactly as it was
        // passed in.
        String decodedUrl = url;
        try {
            // Decrypt the "hash=" parameter of the query string
            if (!AppUtils.isEmpty(SessionState.DEFAULT.settings.getChatEncryptionKey())) {
                // Everything after the first '?'; with no '?' indexOf gives -1, so the whole URL
                // is treated as the query.
                String params = url.substring(url.indexOf("?") + 1);
                String pab = "hash=";
                int i = params.indexOf(pab);
                // A hash parameter anywhere in the query is rewritten (i >= 0).
                if (i >= 0) {
                    int j = params.indexOf("&", i);
                    if (j == -1) j = params.length();
                    String p1 = params.substring(0, i);
                    // The substring still starts with "hash=" and runs to the next '&' or the end;
                    // these replacements turn "%0A" into a newline, "%25" into '%', '_' into '/'
                    // and '-' into '+' before the whole piece goes to AppUtils.decrypt.
                    String p2 = params.substring(i, j)
                            .replace("%0A", "\n")
                            .replace("%25", "%")
                            .replace('_', '/')
                            .replace('-', '+')
                    ;
                    p2 = AppUtils.decrypt(p2, CipherConfig.hashKey);
                    // Example: query "a=1&hash=XYZ&b=2" gives i=4 and j=12. Then p1="a=1&", p2 is
                    // the decryption of "hash=XYZ", and p3="&b=2". When the hash runs to the end,
                    // p3 is empty.
                    String p3 = params.substring(j);
                    // The part up to and including '?' is kept and the decrypted piece is spliced
                    // between the untouched text before and after it.
                    decodedUrl = url.substring(0, url.indexOf("?") + 1) + p1 + p2 + p3;
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        this.url = decodedUrl;
        this.caption = caption;
        this.listener = listener;
        // The animated check uses the URL as given, not the decrypted one.
        if (AppUtils.isAnimatedImageUrl(url) || AppUtils.isAnimatedStickerUrl(url)) {
            animated = true;
        }
        if (this.activity != null && this.activity instanceof ChatActivity) {
            ChatActivity chatActivity = (ChatActivity) this.activity;

            if (this.url != null) {
                int i = this.url.indexOf(fileIdPrefix);
                if (i != -1) {
                    int j = this.url.indexOf("&", i);
                    if (j == -1)
                        j = this.url.indexOf("\"", i);

                    if (j != -1) {
                        // Long.parseLong throws on a non-numeric value, and since the try above
                        // covers only decryption, the exception leaves the constructor.
                        fileId = Long.parseLong(this.url.substring(i + fileIdPrefix.length(), j));
                        ChatRecord chatPayload;


                        // The view's tag must be a ChatRecord; its chat id keys a list of that
                        // message's drawables, a new list is made when none exists, and a drawable
                        // with an already listed fileId is not added twice. The list is stored
                        // back under the key so a new list is registered.
                        if (chatActivity.touchRegionsByKey != null) {
                            chatPayload = (ChatRecord) this.view.getTag();
                            List<ChatImageDrawable> photos = (List<ChatImageDrawable>) chatActivity.touchRegionsByKey.get(chatPayload.getChatId());
                            if (photos == null)
                                photos = new ArrayList<>();

                            boolean conatins = false;
                            for (ChatImageDrawable photo : photos)
                                if (photo.fileId.equals(fileId)) {
                                    conatins = true;
                                    break;
                                }
                            if (!conatins)
                                photos.add(ChatImageDrawable.this);
                            // The view's touches now go to the activity's gestureHandler, which
                            // can look up this drawable through the map above.
                            this.view.setOnTouchListener(chatActivity.gestureHandler);
                            chatActivity.touchRegionsByKey.put(chatPayload.getChatId(), photos);
                        }
                    }
                }
            }
        }

    }

    //endregion

    //region Caption, Sticker

    public final void prepareDraw(Canvas c) {

        int index = this.index;
        View view = this.view;
        BaseActivity activity = this.activity;
        try {
            if (activity != null && activity instanceof ChatActivity) {
                // Only a file image that is the last chat item triggers the scroll. Example:
                // chatItemCount 3 means only index 2 scrolls and draws its caption here.
                if (hasFileId() && (view instanceof TextView) && chatItemCount > 0 && index == (chatItemCount - 1)) {
                    ChatActivity arSherActivity = (ChatActivity) activity;
                    arSherActivity.presenter.scrollIfLastMessage((TextView) view);
                    drawCaption(c);
                }
            } else if (activity != null && activity instanceof LiveVideoBroadcastActivity) {
                // In a live broadcast only a sticker that is the last live item scrolls the list
                // to its end.
                if (this.url != null && this.url.contains("/img/stickers/") && (view instanceof TextView) && liveItemCount > 0 && index == (liveItemCount - 1)) {
                    LiveVideoBroadcastActivity live = (LiveVideoBroadcastActivity) activity;
                    if (live.broadcastController != null) {
                        live.broadcastController.scrollToLast(true, false, false);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Draws nothing unless a caption is set and this is a file image in a TextView of a
     * ChatActivity.
     */
    public final void drawCaption(Canvas c) {

        if (!AppUtils.isEmpty(caption))
            if (activity != null && activity instanceof ChatActivity && hasFileId() && view instanceof TextView) {
                TextView chatTextView = (TextView) view;

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                // 100 of 255 gives a mostly see-through black strip behind the white text.
                paint.setAlpha(100); // Transparency

                TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTextSize(38);

                int width = chatTextView.getMeasuredWidth();
                int height = getBounds().bottom;
                int padding = AppUtils.dpToPx(chatTextView.getContext(), 5);

                // The caption wraps to the TextView's measured width, and the layout's height then
                // sets how tall the strip is.
                StaticLayout layout = new StaticLayout(
                        caption,
                        textPaint,
                        width,
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0f,
                        1.0f,
                        true
                );

                // The strip sits on the bottom edge of the drawable bounds with one padding above
                // and one below the text. Example: bottom 600, layout height 90 and padding 15
                // give a strip from 480 to 600 with text starting at 495.
                int top = height - layout.getHeight() - (2 * padding);
                int bottom = height;

                c.drawRect(NONE, top, width, bottom, paint);

                // Save and restore keep the translation from shifting anything drawn on this
                // canvas afterwards.
                c.save();
                c.translate(padding, top + padding);

                layout.draw(c);
                c.restore();

            }

    }

    /**
     * Checks only the URL text, so it does not depend on whether the fileId field could be parsed.
     */
    public final boolean hasFileId() {
        return url != null && url.contains(fileIdPrefix);
    }

    //endregion

    //region Bounds, Drawable, Bitmap, Insert

    public final void applyBounds(int left, int top, int right, int bottom) {
        // Without an editor, bounds are only applied to views tagged as loading
        boolean ready = true;
        // When editor is set, or when both editor and view are null, ready stays true. If image is
        // still null, setBounds throws, and the exception is reported instead of reaching the
        // caller.
        try {
            if (editor == null)
                if (view != null) {
                    ready = view.getTag(R.id.app_loading_layout) != null;
                }
            if (ready) {
                image.setBounds(left, top, right, bottom);
                super.setBounds(left, top, right, bottom);

                // The listener hears only when the bounds were really applied.
                if (listener != null)
                    listener.onSuccesfull(ChatImageDrawable.this);
            }


        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }

    }

    public final void setBlurredDrawable(Drawable image) {
        try {

            // Only file images are redrawn through ImageLoader with rounded corners of radius 24;
            // every other drawable is stored unchanged.
            if (hasFileId()) {

                ImageLoader instance = ImageLoader.getInstance();

                Context context;

                if (this.view != null) {
                    context = this.view.getContext();
                } else {
                    // Without a view, the context is taken from the MainActivity held as the
                    // CallbackTask payload.
                    MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                    context = mainActivity;
                }

                Bitmap bitmap = ImageLoader.drawableToBitmap(image);

                image = instance.roundedDrawable(context, bitmap, 24f);
            }

            this.image = image;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);

        }
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        try {

            // File images get the same rounded treatment as in setBlurredDrawable; others become a
            // plain BitmapDrawable built with the view's resources or, without a view, the
            // MainActivity's.
            if (hasFileId()) {
                ImageLoader instance = ImageLoader.getInstance();

                Context context;

                if (this.view != null) {
                    context = this.view.getContext();
                } else {
                    MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                    context = mainActivity;
                }


                this.image = instance.roundedDrawable(context, bitmap, 24f);

            } else {
                Resources resources;
                if (this.view != null)
                    resources = this.view.getResources();
                else {
                    MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                    resources = mainActivity.getResources();
                }

                this.image = new BitmapDrawable(resources, bitmap);
            }

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * Uses the same readiness gate as applyBounds, so without an editor a view not tagged as
     * loading is left untouched.
     */
    public final void insertSticker() {
        if (editor == null)
            if (view != null) {
                if (view.getTag(R.id.app_loading_layout) == null) {
                    return;
                }
            }
        if (editor != null) {

            ImageSpan imageSpan = new ImageSpan(this.image, ImageSpan.ALIGN_BASELINE);
            EditText editor = (EditText) this.editor.view;

            int start = editor.getSelectionStart();
            int end = editor.getSelectionEnd();
            Editable editableText = editor.getEditableText();
            // The selection is replaced with insertText and the image span covers exactly that
            // text. Example: a caret at 5 and an insertText of length 4 put the span on 5 to 9.
            editableText.replace(start, end, this.insertText);
            editableText.setSpan(imageSpan, start, start + this.insertText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (view != null) {

            if (view instanceof TextView) {

                TextView tv = (TextView) view;

                if (tv.getTag() != null && tv.getTag() instanceof ChatRecord) {
                    ChatRecord chatPayload = (ChatRecord) tv.getTag();
                }

                // Setting the same text again makes the TextView lay out its spans again, so the
                // image's new bounds and content show up.
                tv.setText(tv.getText());

            } else {
                // Views that are not TextViews are simply redrawn.
                view.invalidate();
            }
        }
    }

    //endregion

    //region Drawing
    @Override
    public final void draw(Canvas canvas) {
        try {
            if (image == null)
                return;

            image.draw(canvas);
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
            // A failed image draw skips every overlay and the caption step.
            return;
        }

        try {
            if (animated) {
                // Calling invalidate from inside draw schedules another draw, which keeps animated
                // images moving.
                view.invalidate();
            } else if (photoDeleted) {
                // A deleted photo is replaced by a grey pill 70% of the screen wide and 38dp high,
                // and the view is resized to fit it with 12dp extra width and 48dp extra height.
                // Example: a 1080px wide screen gives w1 = 756.
                View v = this.view;
                if (v != null) {
                    Point sizePoint = AppUtils.getScreenSize(v.getContext());
                    int r1 = AppUtils.dpToPx(v.getContext(), 12);
                    int w1 = (int) Math.round(sizePoint.x * 0.70);
                    int h1 = AppUtils.dpToPx(v.getContext(), 38);
                    applyBounds(0, 0, w1, h1);
                    v.getLayoutParams().width = getBounds().width() + r1;
                    v.getLayoutParams().height = getBounds().height() + AppUtils.dpToPx(v.getContext(), 48);

                    v.setLayoutParams(v.getLayoutParams());

                    String s = AppUtils.getString(R.string.photo_deleted);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(Color.GRAY);
                    p.setStyle(Paint.Style.FILL);

                    // Two circles with a radius of half the height sit at the ends and a rectangle
                    // fills the space between them, which together make the pill shape.
                    canvas.drawCircle(getBounds().bottom / 2, getBounds().bottom / 2, getBounds().bottom / 2, p);
                    canvas.drawCircle(getBounds().right - (getBounds().bottom / 2), getBounds().bottom / 2, getBounds().bottom / 2, p);
                    canvas.drawRect(getBounds().left + (getBounds().bottom / 2), getBounds().top, getBounds().right - (getBounds().bottom / 2), getBounds().bottom, p);

                    p.setColor(Color.WHITE);
                    p.setTextSize(AppUtils.dpToPx(v.getContext(), 15));
                    p.setStyle(Paint.Style.FILL_AND_STROKE);

                    p.setTextAlign(Paint.Align.CENTER);
                    // Centred text is drawn from its baseline, so it is shifted down by 6dp to sit
                    // roughly in the middle of the pill.
                    canvas.drawText(s, getBounds().centerX(), getBounds().centerY() + AppUtils.dpToPx(v.getContext(), 6), p);
                }
            } else {
                if (this.view != null)
                    if (url != null && url.contains("adult=true")) {
                        // An adult photo gets a 40dp square icon centred over the image; halfSize
                        // is 20dp on each side of the centre.
                        Bitmap bitmap = ImageLoader.drawableToBitmap(view.getContext().getDrawable(R.drawable.icon_adult_photo));

                        if (bitmap != null) {
                            int centerX = getBounds().centerX();
                            int centerY = getBounds().centerY();
                            int halfSize = AppUtils.dpToPx(view.getContext(), 20);

                            int left = centerX - halfSize;
                            int right = centerX + halfSize;
                            int top = centerY - halfSize;
                            int bottom = centerY + halfSize;

                            canvas.drawBitmap(bitmap, null, new Rect(left, top, right, bottom), new Paint(Paint.ANTI_ALIAS_FLAG));
                        }

                    }
            }
            // firstDraw is cleared only after a run that did not throw before this point.
            if (firstDraw) {
                prepareDraw(canvas);
            } else {
                drawCaption(canvas);
            }
            firstDraw = false;
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }
    //endregion

    //region Editor
    public InputWatcher editor = null;
    /**
     * The text put into the editor under the image span; its length sets how far the span reaches.
     */
    public String insertText;

    /**
     * Editor sticker form: no URL is set, so hasFileId is false, both counts are zero and
     * setBitmap builds a plain BitmapDrawable.
     */
    public ChatImageDrawable(InputWatcher editor, View view, String resourceText) {
        this.chatItemCount = 0;
        this.liveItemCount = 0;
        this.activity = ActivityStack.getTopActivity();
        this.editor = editor;
        this.view = view;
        this.insertText = resourceText;
    }
    //endregion
}
