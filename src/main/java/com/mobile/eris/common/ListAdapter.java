/*
 * Base GridView adapter over an Object array. It can insert a placeholder slot for a native ad,
 * and it records displayed rows with their original background colours so the toolbar manager can
 * mark and unmark selections. storeData merges a new batch into the array by appending or
 * prepending it. reload and clear replace the array and notify the view, and getCount and getItem
 * treat a null array as empty. viewDisplayed and removeDisplayed need a toolBarManager to have
 * been set first.
 */
package com.mobile.eris.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class ListAdapter extends BaseAdapter {

    protected Object [] objects;

    protected LayoutInflater inflater = null;
    /**
     * Keyed by item object and kept in step with defaultColors by viewDisplayed and
     * removeDisplayed.
     */
    Map<Object,View> displayedViews = new HashMap<Object,View>();
    Map<Object,Integer> defaultColors = new HashMap<Object,Integer>();
    ToolBarManager toolBarManager = null;

    /**
     * Whether the native ad has been placed in the ad row; cleared whenever any other position is
     * bound, so the ad is placed again the next time its row is bound.
     */
    boolean adsLoaded = false;
    Integer nativePositionAdsIndex = null;
    protected MainActivity mainActivity;

    public ListAdapter() {

    }

    public ListAdapter(MainActivity _mainActivity, Object [] objects) {
        mainActivity = _mainActivity;
        this.setObjects(objects);
        inflater = (LayoutInflater) ActivityStateManager.getInstance().getCurrentActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayedViews.clear();
    }

    /**
     * Chosen once per adapter: nextInt(2) yields 0 or 1, so the ad slot is index 2 or 3 and stays
     * fixed afterwards.
     */
    public Integer getNativePositionAdsIndex() {
        if (nativePositionAdsIndex == null) {
            Random random = new Random();
            nativePositionAdsIndex = random.nextInt(2) + 2;
        }
        return nativePositionAdsIndex;
    }

    /**
     * No placeholder is added on the first load, when list native ads are off, for VIP users, or
     * when objs is null.
     */
    protected Object [] getObjectsWithAds(Object [] objs, boolean isFirstLoad) {
        //If list native ads is enabled, add a dummy object to position where ad will load
        if (UserData.getInstance().getServer().getAdsSetting().isListNativeEnabled() && !UserData.getInstance().getUser().isVipMember() &&
                objs != null && !isFirstLoad) {
            Integer nativePos = getNativePositionAdsIndex();
            // Example: with 5 objects and nativePos 3 the new array holds 6 slots. objs[0..2] go
            // to indices 0 to 2, the placeholder sits at 3, and objs[3] and objs[4] move to 4 and
            // 5. With fewer objects than nativePos, the array is returned unchanged.
            if (objs.length >= nativePos) {
                Object [] objs2 = new Object[objs.length + 1];
                objs2[nativePos] = new Object();
                int i = 0;
                for (Object obj : objs) {
                    if (i == nativePos) {
                        i++;
                    }
                    objs2[i] = obj;
                    i++;
                }
                objs = objs2;
            }
        }
        return objs;
    }

    /**
     * Returns true only when native ads are active and position is the ad slot; the real row
     * layout is then hidden and the ad container shows only once an ad has been placed.
     */
    protected boolean showHideNativeAdsView(int viewType, int layout, View v, int position) {
        boolean isNative = false;
        if (UserData.getInstance().getServer().getAdsSetting().isListNativeEnabled() && !UserData.getInstance().getUser().isVipMember()) {
            View realLayout = v.findViewById(layout);
            LinearLayout adView = v.findViewById(R.id.native_ads_container);
            if (position != getNativePositionAdsIndex()) {
                adsLoaded = false;
                realLayout.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
            }
            else {
                realLayout.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                if (UserData.getInstance().getServer().getAdsSetting().isListNativeEnabled() && !UserData.getInstance().getUser().isVipMember()) {
                    isNative = true;
                    if (!adsLoaded) {
                        // If AdsManager reports that it could not place an ad, adsLoaded stays
                        // false and the placement is tried again on the next bind of this row.
                        adsLoaded = AdsManager.getInstance().addNativeToListView(viewType, adView);
                    }
                    if (adsLoaded) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return isNative;
    }

    public void reload(Object [] objects) {
        this.setObjects(objects);
        notifyDataSetChanged();
    }

    public void clear() {
        this.setObjects(null);
        notifyDataSetChanged();
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object[] objects) {
        this.objects = objects;
    }

    public ToolBarManager getToolBarManager() {
        return toolBarManager;
    }

    /**
     * Backgrounds that are not a plain ColorDrawable, and views with no background, are reported
     * as Color.TRANSPARENT.
     */
    public int getViewBackgroundColor(View view) {
        int color = Color.TRANSPARENT;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
        }
        return color;
    }

    /**
     * Records the row and its current background colour under its item before the toolbar manager
     * checks whether that item should appear selected.
     */
    protected void viewDisplayed(Object obj, View row, int position) {
        displayedViews.put(obj, row);
        defaultColors.put(obj, getViewBackgroundColor(row));
        toolBarManager.checkRowSelection(obj, row);
    }

    protected void removeDisplayed(Object obj, View row, int position) {
        displayedViews.remove(obj);
        defaultColors.remove(obj);
        toolBarManager.undoViewSelection(obj, row, false);
    }

    /**
     * firstNew defaults to true, which places the new batch after the existing items.
     */
    public void storeData(Object [] objects, boolean keepPrevious) {
        storeData(objects, keepPrevious, true);
    }

    /**
     * Null entries in the incoming batch are dropped, while existing entries, including any ad
     * placeholder, are copied as they are. Example: existing [A,B] and incoming [C,null,D] give
     * [A,B,C,D] with firstNew true, [C,D,A,B] with firstNew false, and [C,D] when keepPrevious is
     * false. The view is not notified here.
     */
    public void storeData(Object [] objects, boolean keepPrevious, boolean firstNew) {
        if (getObjects() == null) {
            setObjects(new Object[0]);
        }
        if (objects == null) {
            objects = new Object[0];
        }
        int nonNullCount = 0;
        for (Object obj : objects) {
            if (obj != null) {
                nonNullCount++;
            }
        }
        // The length counts only non-null incoming items, so each branch below fills the array
        // exactly.
        int len = keepPrevious == true ? (getObjects().length + nonNullCount) : nonNullCount;
        Object [] newObjects = null;
        if (firstNew) {
            newObjects = new Object[len];
            int i = 0;
            if (keepPrevious) {
                for (Object obj : this.getObjects()) {
                    newObjects[i] = obj;
                    i++;
                }
            }
            for (Object obj : objects) {
                if (obj != null) {
                    newObjects[i] = obj;
                    i++;
                }
            }
        }
        else {
            newObjects = new Object[len];
            int i = 0;
            for (Object obj : objects) {
                if (obj != null) {
                    newObjects[i] = obj;
                    i++;
                }
            }
            if (keepPrevious) {
                for (Object obj : this.getObjects()) {
                    newObjects[i] = obj;
                    i++;
                }
            }
        }
        setObjects(newObjects);
    }


    @Override
    public int getCount() {
        if (getObjects() == null) {
            return 0;
        }
        else {
            return getObjects().length;
        }
    }

    @Override
    public Object getItem(int index) {
        // Indexes at or past the end return null instead of throwing.
        if (getObjects() == null) {
            return null;
        }
        else if (index < getCount()) {
            return getObjects()[index];
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when items are inserted or removed.
        return position;
    }

    public void setToolBarManager(ToolBarManager toolBarManager) {
        this.toolBarManager = toolBarManager;
    }

}
