package com.mobile.eris.img;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;

/**
 * Html.ImageGetter that numbers images in the order the parser requests them, starting at 0, and
 * starts each download.
 */
public class URLImageParser implements Html.ImageGetter
{
    View view;
    // when displaying images bordered by messages balloon,
    // this is the way we know that all loaded, and we can now scroll down!
    int order = 0;
    int attachmentCount = 0;

    public URLImageParser(View view, int attachmentCount)
    {
        this.view = view;
        this.attachmentCount = attachmentCount;
    }

    @Override
    public Drawable getDrawable(String source)
    {
        try
        {
            URLDrawable urlDrawable = new URLDrawable(view, source, order, attachmentCount);
            // get the actual source.
            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(source, urlDrawable);
            // The index advances only when the download call did not throw. A failed source
            // returns null, and the next image reuses its index.
            order++;
            return urlDrawable;
        }
        catch (Throwable e)
        {
            ExceptionHandler.getInstance().handle(e);
        }
        return null;
    }
}
