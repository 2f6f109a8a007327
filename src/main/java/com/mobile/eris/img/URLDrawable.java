/*
 * Stands in for an image inside chat text: draw paints nothing until setDrawable supplies a
 * non-null drawable, then delegates to it and may overlay a red deleted-photo label. The URL is
 * classified by substring as attachment, sticker, emotion or adult photo. Emoticon instances pass
 * their loaded drawable to the EmoticonHandler in updateView, while the others refresh their view.
 * While a ChatActivity is current, attachment drawables count their first draw in the TextView's
 * R.id.chat_photo tag, and the highest-ordered one requests a ChatLoader scroll once every
 * attachment of that text has drawn.
 */
package com.mobile.eris.img;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;
import com.mobile.eris.msg.ChatLoader;
import com.mobile.eris.msg.EmoticonHandler;

public class URLDrawable extends BitmapDrawable
{
    /**
     * The TextView or other View that shows this image; updateView refreshes it and
     * checkLoadCompleted keeps its load counter in a tag.
     */
    View view;
    Long id;
    /**
     * The loaded image; while it is null draw paints nothing and no load is counted.
     */
    Drawable drawable;
    String url;

    /**
     * Set only by the emoticon constructor; when non-null, updateView hands the drawable to it
     * instead of refreshing the view.
     */
    EmoticonHandler emoticonHandler = null;
    String emotion;
    Long fileId = null;
    String attachmentIndicator = "/image?fileId=";

    String stickerIndicator = "/img/stickers/";

    /**
     * Lies inside the sticker path, so a URL such as "/img/stickers/grp1/a.png" counts as an
     * emotion and isSticker has to exclude it.
     */
    String emotionIndicator = "/img/stickers/grp1/";
    int order;
    // when displaying images bordered by messages balloon,
    // this is the way we know that all loaded, and we can now scroll down!
    int attachmentCount = 0;
    /**
     * Guards the single increment of the view's counter, since draw runs many times.
     */
    boolean loadCounted = false;
    boolean scrollDone = false;
    /**
     * When set, draw writes the photo_deleted string over the image.
     */
    boolean deletedImage = false;

    /**
     * For a URL image, order is this image's 0-based position among the attachmentCount images of
     * the same text. The constructor records the file id while a ChatActivity is current.
     */
    public URLDrawable(View view, String url, int order, int attachmentCount)
    {
        super();
        this.view = view;
        this.order = order;
        this.attachmentCount = attachmentCount;
        this.url = url;
        addToAttachmentStack(url);
    }

    /**
     * Emoticon instance: url stays null, so it is never an attachment, sticker or adult photo,
     * isEmotion depends on the emotion string, and no file id or load counting applies.
     */
    public URLDrawable(EmoticonHandler emoticonHandler, View view, String emotion)
    {
        super();
        this.emoticonHandler = emoticonHandler;
        this.view = view;
        this.emotion = emotion;
    }

    public View getView()
    {
        return view;
    }


    public boolean isAdultPhoto()
    {
        return url != null && url.contains("adult=true");
    }

    public boolean isAttachment()
    {
        return url != null && url.contains(attachmentIndicator);
    }

    public boolean isSticker()
    {
        return url != null && url.contains(stickerIndicator) && !url.contains(emotionIndicator);
    }

    public boolean isEmotion()
    {
        // Checks both fields because URL instances keep emotion null and emoticon instances keep
        // url null.
        return (url != null && url.contains(emotionIndicator)) || (emotion != null && emotion.contains(emotionIndicator));
    }

    // the drawing method
    @Override
    public void draw(Canvas canvas)
    {
        if (drawable != null)
        {
            drawable.draw(canvas);
            if (isDeletedImage() && view != null)
            {
                String photoDeleted = StringUtil.getString(R.string.photo_deleted);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setTextSize(36);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                Rect bounds = getBounds();
                float xPos = bounds.centerX();
                // Ascent is negative, so this moves the baseline below the centre to centre the
                // text vertically; with ascent -28 and descent 8 the baseline is centerY + 10.
                float yPos = bounds.centerY() - ((paint.descent() + paint.ascent()) / 2);
                canvas.drawText(photoDeleted, xPos, (int) yPos, paint);
            }
            // This runs on every draw after the image is set, but each drawable advances the
            // counter only once.
            checkLoadCompleted();
        }
    }

    /**
     * The id is the text between "fileId=" and the next '&', or the next '"' if there is no '&'.
     * For example, "/image?fileId=42&adult=true" gives 42. With neither delimiter, no id is set.
     * A non-numeric id makes parseLong throw out of the constructor.
     */
    private void addToAttachmentStack(String url)
    {
        BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
        if (currentActivity != null)
        {
            // Exact class-name match, so a subclass of ChatActivity does not qualify.
            if (currentActivity.getClass().getName().equals(ChatActivity.class.getName()))
            {
                ChatActivity chatActivity = (ChatActivity) currentActivity;
                if (url != null)
                {
                    int index = url.indexOf(attachmentIndicator);
                    if (index != -1)
                    {
                        int positionEnd = url.indexOf("&", index);
                        if (positionEnd == -1)
                        {
                            // Falls back to a quote for a URL whose id is followed by a quote
                            // rather than by another parameter.
                            positionEnd = url.indexOf("\"", index);
                        }
                        if (positionEnd != -1)
                        {
                            String id = url.substring(index + attachmentIndicator.length(), positionEnd);
                            setFileId(Long.parseLong(id));
                        }
                    }
                }
            }
        }
    }

    private void checkLoadCompleted()
    {
        try
        {
            BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
            if (currentActivity != null)
            {
                if (ChatActivity.class.getName().equals(currentActivity.getClass().getName()))
                {
                    if (isAttachment() && view instanceof TextView)
                    {
                        TextView textView = (TextView) view;
                        // The counter tag must already hold an Integer; when it is absent the
                        // drawable neither counts nor scrolls.
                        Integer increment = (Integer) textView.getTag(R.id.chat_photo);
                        if (increment != null)
                        {
                            if (!loadCounted)
                            {
                                loadCounted = true;
                                // The pre-increment also updates the local, so the test below sees
                                // the new count in the same draw.
                                textView.setTag(R.id.chat_photo, ++increment);
                            }
                            // With 3 attachments (orders 0, 1, 2) and the tag starting at 0, the
                            // tag reaches 3 once all have drawn, and only order 2 scrolls; if it
                            // drew early, its next draw rereads the tag and fires then.
                            if (increment >= attachmentCount && !scrollDone)
                            {
                                // last image when you scroll up equal to zero
                                if (order == attachmentCount - 1)
                                {
                                    scrollDone = true;
                                    ChatLoader.getInstance().scrollImageLoad(textView);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure here, such as a non-Integer tag, is reported instead of escaping from
            // draw.
            ExceptionHandler.getInstance().handle(e);
        }
    }

    public void updateView()
    {
        if (emoticonHandler != null)
        {
            // Emoticon path: the handler receives the drawable, and view is not touched.
            emoticonHandler.insert(emotion, drawable);
        }
        else
        {
            if (view instanceof TextView)
            {
                TextView textView = (TextView) view;
                if (textView.getTag() != null && textView.getTag() instanceof Msg)
                {
                    setId(((Msg) textView.getTag()).getId());
                }
                // Setting the same text again makes the TextView lay out and redraw its content,
                // so the image now loaded appears at its size.
                textView.setText(textView.getText());
            }
            else
            {
                view.invalidate();
            }
        }
    }


    public String getUrl()
    {
        return url;
    }


    public Long getFileId()
    {
        return fileId;
    }

    public void setFileId(Long fileId)
    {
        this.fileId = fileId;
    }

    public Drawable getDrawable()
    {
        return drawable;
    }

    public void setDrawable(Drawable drawable)
    {
        this.drawable = drawable;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public boolean isDeletedImage()
    {
        return deletedImage;
    }

    public void setDeletedImage(boolean deletedImage)
    {
        this.deletedImage = deletedImage;
    }
}
