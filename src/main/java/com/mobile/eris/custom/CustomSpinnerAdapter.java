/*
 * Supplies spinner rows that show a label, an icon, or both, taken from parallel arrays indexed by
 * position. The item count comes from labels first, then drawable resource ids, then icon urls.
 * getView inflates one of three row layouts only when no recycled view is passed, and applies
 * size, tint and text styling at that point. On every call it then binds the icon and label for
 * the position. Url icons are first looked up in a per-position drawable cache. On a miss they
 * load asynchronously through ImageLoader, with a callback that receives this adapter and the
 * position.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.CrashReporter;
import animation.reaction.ImageLoadCallback;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;

import java.util.HashMap;

public final class CustomSpinnerAdapter extends BaseAdapter {

    /**
     * Drawables keyed by boxed position; a hit lets getView set the icon at once instead of
     * starting a url load.
     */
    public final HashMap imageCache;
    public final Context context;
    public final LayoutInflater inflater;
    public final int[] iconResIds;
    public final String[] labels;
    /**
     * 0 selects the first icon layout; any other value selects the second.
     */
    public final int layoutStyle;
    /**
     * Consulted only when iconResIds is null, so resource ids win when both are set.
     */
    public String[] iconUrls;
    /**
     * Side length in pixels written to the icon's layout params; -1 or zero keeps the layout's own
     * size.
     */
    public int iconSize;
    /**
     * A color resource id, not a color value; -1 means no tint.
     */
    public int iconTint;
    /**
     * Label size in sp; -1 keeps the layout's size.
     */
    public int textSize = -1;
    public final int backgroundColor = -1;
    /**
     * A color resource id for the label; -1 keeps the layout's color.
     */
    public int textColor = -1;
    public final int backgroundRes = -1;

    public CustomSpinnerAdapter(Context context,
                                int[] iconResIds, String[] labels, int style) {
        this.iconTint = -1;
        this.iconSize = -1;
        this.imageCache = new HashMap();
        this.context = context;
        this.iconResIds = iconResIds;
        this.labels = labels;
        layoutStyle = style;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        String[] labels = this.labels;
        if (labels != null) return labels.length;
        int[] iconResIds = this.iconResIds;
        if (iconResIds != null) return iconResIds.length;
        return iconUrls.length;
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View paramView, ViewGroup parent) {
        String[] labels = this.labels;
        int[] iconResIds = this.iconResIds;
        try {
            // Styling is applied only to freshly inflated rows. A recycled row keeps the styling
            // it got when first created, so later changes to iconSize, iconTint, textSize or
            // textColor reach new rows only.
            if (paramView == null) {
                if (iconResIds != null || iconUrls != null) {
                    if (layoutStyle == 0) {
                        paramView = inflater.inflate(R.layout.custom_spinner_with_icon, null);
                    } else {
                        paramView = inflater.inflate(R.layout.custom_spinner_with_icon2, null);
                    }
                    ImageView imageView = paramView.findViewById(R.id.imageView);
                    if (this.iconSize > 0) {
                        imageView.getLayoutParams().width = iconSize;
                        imageView.getLayoutParams().height = iconSize;
                    }
                    if (iconTint != -1) {
                        // SRC_ATOP recolors only the icon's drawn pixels with the resolved tint
                        // color.
                        imageView.setColorFilter(ContextCompat.getColor(paramView.getContext(), iconTint),
                                PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    paramView = inflater.inflate(R.layout.custom_spinner_without_icon, null);
                }
                TextView textView = paramView.findViewById(R.id.textView);
                if (labels != null) {
                    textView = paramView.findViewById(R.id.textView);
                    if (textColor != -1) {
                        textView.setTextColor(context.getResources().getColor(textColor));
                    }
                    if (textSize != -1) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                    textView.setVisibility(View.VISIBLE);
                } else {
                    // Icon-only rows hide the text view so it takes no space.
                    textView.setVisibility(View.GONE);
                }
                if (backgroundColor != -1) {
                    paramView.setBackgroundColor(context.getResources().getColor(backgroundColor));
                }
                if (backgroundRes != -1) {
                    paramView.setBackground(context.getDrawable(backgroundRes));
                }
            }
            // Binding runs for both new and recycled rows, because a recycled row still shows
            // another position's data.
            if (iconResIds != null || iconUrls != null) {
                ImageView imageView = paramView.findViewById(R.id.imageView);
                if (iconResIds != null) {
                    imageView.setImageResource(iconResIds[i]);
                } else if (iconUrls != null && i < iconUrls.length) {
                    // Skip reloading when the view already shows this url
                    if (!iconUrls[i].equals(imageView.getTag())) {
                        // A cache hit sets the drawable synchronously. A miss asks the loader for
                        // the url with the option "circle" and lets the callback fill this
                        // ImageView later.
                        if (imageCache.containsKey(i)) {
                            imageView.setImageDrawable((Drawable) imageCache.get(i));
                        } else {
                            ImageLoader.getInstance().loadWithCallback(iconUrls[i],
                                    new ImageLoadCallback(this, i, 1, imageView), new String[]{"circle"});
                        }
                    }
                    // The tag is set even while a load is pending, so a later call for the same
                    // url on this view starts no second load.
                    imageView.setTag(iconUrls[i]);
                }
            }
            if (labels != null) {
                ((TextView) paramView.findViewById(R.id.textView)).setText(labels[i]);
            }
        } catch (Exception e) {
            // Failures are reported rather than thrown, and the view is returned as far as it got,
            // which is null if inflation itself failed.
            CrashReporter.instance.reportSafely(e, true);
        }
        return paramView;
    }
}
