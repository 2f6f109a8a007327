/*
 * A ViewPager adapter that builds one page per key of the sticker map, laying each group's
 * stickers out in two horizontal rows of tappable views. Each view is stored in a position-to-view
 * map under a position computed from its group and index. A tap passes the sticker to
 * BroadcastFaceMaskHandler, records the position in a static field and repaints the yellow border.
 * The adapter runs in filter mode or mask mode, fixed at construction from the first sticker's
 * group code. Filter mode and mask mode keep separate selection state.
 */
package com.mobile.eris.broadcast;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.model.Sticker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class BroadcastFaceMaskPagerAdapter extends PagerAdapter {

    LayoutInflater inflater = null;

    /**
     * Static, so the selected mask position is shared by every adapter instance and outlives any
     * one of them; -1 matches no key in maskGridViews, so nothing is highlighted.
     */
    static int maskSelectedPosition = -1;
    /**
     * Maps the position computed in getRowView to its view, so the selection can be repainted
     * without searching the page hierarchy.
     */
    Map<Integer,View> maskGridViews = new HashMap<>();

    static int filterSelectedPosition = -1;
    Map<Integer,View> filterGridViews = new HashMap<>();

    /**
     * Debounce flag: set on a tap and cleared 500 ms later, so taps in between are ignored.
     */
    boolean clicked = false;

    MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
    LiveVideoBroadcastActivity currentActivity;
    BroadcastFaceMaskHandler broadcastFaceMaskHandler;

    /**
     * Keys are page numbers, which are also the group numbers; each list holds the stickers for
     * that page.
     */
    Map<Integer,List<Sticker>> facemaskData;

    int paddingTop;

    boolean isFilter;

    public BroadcastFaceMaskPagerAdapter(BroadcastFaceMaskHandler broadcastFaceMaskHandler,
                                         LiveVideoBroadcastActivity activity,Map<Integer,List<Sticker>> facemaskData){
        this.broadcastFaceMaskHandler = broadcastFaceMaskHandler;
        this.currentActivity = activity;
        this.facemaskData = facemaskData;

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        paddingTop = ScreenUtil.getPixel(activity,15);

        // Reads the first sticker of group 0, so the map must hold key 0 with a non-empty list.
        // The mode chosen here holds for the adapter's lifetime.
        String groupCode = facemaskData.get(0).get(0).getGroupCode();
        isFilter = "filter".equals(groupCode);
    }

    /**
     * Swaps the map read by getCount and getRowView; isFilter is not recomputed from the new data.
     */
    public void storeData(Map<Integer,List<Sticker>> facemaskData){
        this.facemaskData = facemaskData;
    }

    @Override
    public int getCount() {
        if(this.facemaskData == null || this.facemaskData.size() == 0){
            return 0;
        }
        else{
            // Pages are requested as 0 to count-1, and instantiateItem uses that number directly
            // as a map key.
            return this.facemaskData.keySet().size();
        }
    }

    private void clearSelectionOnViews(boolean isFilter){
        if(isFilter) {
            for (View view : this.filterGridViews.values()) {
                view.setBackgroundDrawable(null);
            }
        }
        else{
            for (View view : this.maskGridViews.values()) {
                view.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Clears every tracked view of the current mode first, so at most one view carries the yellow
     * border.
     */
    private void setSelectionOnViews(boolean isFilter){
        clearSelectionOnViews(isFilter);

        if(isFilter) {
            View view = this.filterGridViews.get(filterSelectedPosition);
            if(view != null) {
                view.setBackgroundDrawable(this.currentActivity.getResources().getDrawable(R.drawable.view_border_yellow));
            }
        }
        else {
            View view = this.maskGridViews.get(maskSelectedPosition);
            if(view != null) {
                view.setBackgroundDrawable(this.currentActivity.getResources().getDrawable(R.drawable.view_border_yellow));
            }
        }
    }

    private LinearLayout getRowView(int groupNo, int rowNo, final ViewGroup container) throws Exception{
        final List<Sticker> stickers = this.facemaskData.get(groupNo);
        LinearLayout row1 = new LinearLayout(currentActivity);
        row1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        row1.setOrientation(LinearLayout.HORIZONTAL);

        // Splits the group's list in half with integer division: for 7 stickers row 1 takes
        // indexes 0..2 (end 7*1/2=3) and row 2 takes 3..6.
        int startIndex = ((rowNo - 1) * stickers.size() / 2);
        int endIndex = (stickers.size() * rowNo / 2);
        for (int i = startIndex; i < endIndex; i++) {
            final Sticker sticker = stickers.get(i);
            String name = sticker.getItemIcon();

            View view = null;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            // The layout is chosen per sticker from its own group code, independently of the
            // adapter-wide isFilter flag: an image item for stickers, a text label otherwise.
            if ("sticker".equals(sticker.getGroupCode())) {
                view = inflater.inflate(R.layout.broadcast_facemask_pager_item, container, false);
                GifImageView gifImageView = view.findViewById(R.id.broadcast_facemask_image);

                String path = "facemask/" + name;
                // Points at a file in the app's assets under facemask/, named by the sticker's
                // icon.
                String imageUrl = "file:///android_asset/" + path;

                mainActivity.getDelegator().getClient().getImageUtil().downloadImage(imageUrl, gifImageView, "loadAsBitmap");
            } else {
                view = inflater.inflate(R.layout.broadcast_facemask_pager_filter_item, container, false);
                TextView filterNameTextView = view.findViewById(R.id.broadcast_face_filter_name);
                filterNameTextView.setText(name);
            }

            view.setLayoutParams(param);

            // Page-wide position, e.g. group 2, index 3 gives 2*8+3=19. It is stored as a string
            // tag and parsed back in onClick.
            int position = (groupNo * 8) + i;
            view.setTag(String.valueOf(position));

            if(isFilter){
                this.filterGridViews.put(position,view);
            }
            else{
                this.maskGridViews.put(position,view);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View component) {
                    if (!clicked) {
                        clicked = true;

                        // The handler receives the sticker before the selection fields and borders
                        // are updated.
                        broadcastFaceMaskHandler.setFaceMask(sticker);
                        if(component.getTag() != null){
                            if(isFilter){
                                filterSelectedPosition = Integer.parseInt(String.valueOf(component.getTag()));
                            }
                            else{
                                maskSelectedPosition = Integer.parseInt(String.valueOf(component.getTag()));
                            }
                        }

                        setSelectionOnViews(isFilter);

                        // A no-argument Handler binds to the looper of the thread running onClick,
                        // so the reset runs on that same thread.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clicked = false;
                            }
                        }, 500);
                    }
                }
            });

            row1.addView(view);
        }

        // Reapplies the stored selection, so a page rebuilt after being destroyed shows the border
        // again.
        setSelectionOnViews(isFilter);

        return row1;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int groupNo) {

        try {
            LinearLayout.LayoutParams parentLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(currentActivity);
            linearLayout.setLayoutParams(parentLayoutParam);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout row1 = getRowView(groupNo,1,container);
            LinearLayout row2 = getRowView(groupNo,2,container);

            linearLayout.addView(row1);
            // Only the second row gets top padding, which spaces the two rows apart.
            row2.setPadding(0,paddingTop,0,0);
            linearLayout.addView(row2);

            container.addView(linearLayout);
            return linearLayout;
        } catch (Throwable throwable) {
            // After a failure, null is returned instead of a page view.
            ExceptionHandler.getInstance().handle(throwable);
        }

        return null;
    }

    /**
     * Destroy the item from the ViewPager. In our case this is simply removing the
     * {@link View}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the layout returned by instantiateItem; its child views stay in the position
        // maps until the page is rebuilt and overwrites them.
        if(container != null)
            container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity check, matching instantiateItem returning the page view itself as its key
        // object.
        return view == o;
    }
}
