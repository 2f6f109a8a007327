package app.facefilter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.pixpark.gpupixel.GPUPixelSourceErra;

import java.util.ArrayList;

import app.util.CrashReporter;

/**
 * Selection state of the filter cells in the face panel. The colour filters (PIXPARK_*) and the VNN
 * face filters exclude each other: turning one on first turns the others off (refreshFilterViews).
 * The slider filters (beauty, reshape, lipstick, blusher) stack and are not touched here; the
 * cartoon cell follows the sticker renderer's cartoon output (FacePanel.applyCartoonMode).
 */
public final class FaceFilterManager {
    private static FaceFilterManager instance;

    public static FaceFilterManager getInstance() {
        if (instance == null) {
            instance = new FaceFilterManager();
        }
        return instance;
    }

    /** True for the filters of which only one can be on at a time. */
    public static boolean isExclusive(FilterType type) {
        return type.name().startsWith("PIXPARK_") || type.name().startsWith("VNN_");
    }

    /**
     * Marks a filter cell on or off: the title turns yellow and the icon opaque when on, white and
     * half transparent when off. The type joins or leaves FaceFilterPanel.shownFilters, from which
     * new cells take their state. A null segment only updates shownFilters.
     */
    public static void setSegmentSelected(Context context, View segment, FilterType type, boolean selected) {
        ArrayList shown = FaceFilterPanel.shownFilters;
        if (selected) {
            if (!shown.contains(type)) {
                shown.add(type);
            }
        } else {
            shown.remove(type);
        }
        if (segment == null || context == null) {
            return;
        }
        TextView title = segment.findViewById(R.id.broadcast_face_filter_title);
        if (title != null) {
            title.setTextColor(context.getResources().getColor(selected ? R.color.yellow : R.color.white));
        }
        ImageView icon = segment.findViewById(R.id.broadcast_face_filter_icon);
        if (icon != null) {
            icon.setAlpha(selected ? 1.0f : 0.5f);
        }
        segment.setSelected(selected);
    }

    /**
     * Turns every exclusive filter off (removing it from the enabled filters, which re-applies the
     * rest) and unmarks its cells in the activity's views.
     */
    public static void refreshFilterViews(BaseActivity activity) {
        ArrayList<FilterType> off = new ArrayList<>();
        for (Object shown : new ArrayList<>(FaceFilterPanel.shownFilters)) {
            if (isExclusive((FilterType) shown)) {
                off.add((FilterType) shown);
            }
        }
        for (Object enabled : new ArrayList<>(FaceFilterPanel.enabledFilters)) {
            if (isExclusive((FilterType) enabled) && !off.contains(enabled)) {
                off.add((FilterType) enabled);
            }
        }
        for (FilterType type : off) {
            FaceFilterPanel.shownFilters.remove(type);
            if (FaceFilterPanel.enabledFilters.contains(type)) {
                // disable() re-applies the remaining filters and unmarks the panel's own cell.
                new FaceFilterPanel(activity, type, null).disable();
            }
        }
        if (activity != null && activity.getWindow() != null) {
            unmarkExclusive(activity, activity.getWindow().getDecorView());
        }
    }

    private static void unmarkExclusive(Context context, View view) {
        Object tag = view.getTag(R.layout.broadcast_filter_segment);
        FilterType type = null;
        if (tag instanceof FilterType) {
            type = (FilterType) tag;
        } else if (tag instanceof FaceFilterPanel) {
            type = ((FaceFilterPanel) tag).type;
        } else if (view.getTag(R.id.broadcast_face_filter_title) instanceof FaceFilterPanel) {
            type = ((FaceFilterPanel) view.getTag(R.id.broadcast_face_filter_title)).type;
        }
        if (type != null && isExclusive(type)) {
            setSegmentSelected(context, view, type, false);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unmarkExclusive(context, group.getChildAt(i));
            }
        }
    }

    /**
     * Switches an exclusive filter: if it was on it goes off, otherwise every other exclusive
     * filter goes off and this one on. Returns whether it is on afterwards.
     */
    public static boolean applyFilter(BaseActivity activity, FilterType type) {
        boolean wasOn = FaceFilterPanel.enabledFilters.contains(type);
        refreshFilterViews(activity);
        if (wasOn) {
            return false;
        }
        try {
            GPUPixelSourceErra.get().init(activity, null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        new FaceFilterPanel(activity, type, null).enable();
        return true;
    }
}
