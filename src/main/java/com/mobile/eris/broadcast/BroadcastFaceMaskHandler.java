/*
 * Drives the face-mask panel of a live broadcast: two tab labels fill a pager with either sticker
 * names from the facemask asset folder or names of MagicFilterType values, eight per page, while a
 * row of dots tracks the current page. initLayout must run first, as the constructor does, because
 * loadMasks and the page listener use the views it looks up. setFaceMask applies a chosen Sticker:
 * for stickers it starts or stops face masking and notifies the broadcast socket, and for filters
 * it sets the broadcaster service's filter.
 */
package com.mobile.eris.broadcast;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.model.Sticker;
import com.seu.magicfilter.utils.MagicFilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastFaceMaskHandler {

    View facemaskLayout;
    CustomViewPager viewPager;
    LinearLayout pagerIndicator;
    ImageView[] dots;
    int dotsCount;
    TextView faceSticker;
    TextView faceFilter;
    BroadcastFaceMaskPagerAdapter broadcastFaceMaskPagerAdapter;
    LiveVideoBroadcastActivity currentActivity;

    public BroadcastFaceMaskHandler(LiveVideoBroadcastActivity currentActivity, View maskLayout) {
        this.facemaskLayout = maskLayout;
        this.currentActivity = currentActivity;
        initLayout();
    }

    /**
     * Rebuilds the dot indicator with one dot per adapter page, all unselected except the first,
     * matching the pager's reset to page 0 in loadMasks.
     */
    private void setUiPageViewController() {
        dotsCount = broadcastFaceMaskPagerAdapter.getCount();
        dots = new ImageView[dotsCount];
        pagerIndicator.removeAllViews();

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(currentActivity);
            dots[i].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.noneselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);
            pagerIndicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    private void addToStickerList(List<Sticker> list, String item, boolean isFilter) {
        Sticker data = new Sticker();
        data.setItemIcon(item);
        // The group code is what setFaceMask later checks to tell stickers from filters.
        data.setGroupCode(isFilter ? "filter" : "sticker");
        list.add(data);
    }

    /**
     * Rebuilds the pager for the chosen tab and highlights that tab's label in pink; an empty
     * source yields an adapter over an empty map.
     */
    public void loadMasks(boolean isFilter) {
        try {
            String[] assets = null;
            Map<Integer, List<Sticker>> map = new HashMap<>();

            if (!isFilter) {
                assets = currentActivity.getAssets().list("facemask");
                faceSticker.setTextColor(currentActivity.getResources().getColor(R.color.pinkColor));
                faceFilter.setTextColor(currentActivity.getResources().getColor(R.color.white));
            } else {
                assets = new String[MagicFilterType.values().length];

                int i = 0;
                for (MagicFilterType type : MagicFilterType.values()) {
                    assets[i++] = type.name();
                }

                faceSticker.setTextColor(currentActivity.getResources().getColor(R.color.white));
                faceFilter.setTextColor(currentActivity.getResources().getColor(R.color.pinkColor));
            }

            if (assets.length > 0) {
                int j = 0;
                int k = 0;
                List<Sticker> list = null;
                List<String> listString = new ArrayList<>();

                // Stickers are ordered by numeric prefix: for each i from 0 up to the asset count
                // minus one, the first name starting with i + "_" is taken. E.g. ["1_cat", "0_0",
                // "2_dog"] becomes 0_0, 1_cat, 2_dog; names without such a prefix, or with a
                // prefix not below the count, are left out.
                if (!isFilter) {

                    for (int i = 0; i < assets.length; i++) {

                        for (String st : assets) {
                            if (st.startsWith(i + "_")) {
                                listString.add(st);
                                break;
                            }
                        }
                    }
                } else {

                    for (int i = 0; i < assets.length; i++) {

                        // This is a substring match on the whole text, so a filter name is skipped
                        // if it appears anywhere in it, including inside a longer entry.
                        if ("FAIRYTALE,SKINWHITEN,SWEETS,CRAYON,HUDSON,LOCKUP,LOMO,CONTRAST,BRIGHTNESS,EXPOSURE,HUE,SATURATION,SHARPEN,IMAGE_ADJUST".contains(assets[i])) {
                            continue;
                        }

                        listString.add(assets[i]);
                    }
                }

                // eight items per page
                for (String asset : listString) {

                    // A new page list starts at every eighth item and is stored under the next
                    // page number; e.g. 19 items give pages 0, 1 and 2 holding 8, 8 and 3.
                    if (j % 8 == 0) {
                        list = new ArrayList<>();
                        map.put(k++, list);
                    }

                    addToStickerList(list, asset, isFilter);
                    j++;
                }
            }

            // A new adapter is created on each tab switch rather than the old one being updated.
            broadcastFaceMaskPagerAdapter = new BroadcastFaceMaskPagerAdapter(this, currentActivity, map);
            viewPager.setAdapter(broadcastFaceMaskPagerAdapter);
            broadcastFaceMaskPagerAdapter.notifyDataSetChanged();

            dotsCount = map.keySet().size();
            setUiPageViewController();

            viewPager.setCurrentItem(0);

        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    public void initLayout() {

        Point screenSize = ScreenUtil.getScreenSize(currentActivity);
        // The panel is sized to the full screen width, with its height wrapping its content.
        facemaskLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenSize.x, RelativeLayout.LayoutParams.WRAP_CONTENT));

        viewPager = (CustomViewPager) facemaskLayout.findViewById(R.id.broadcast_facemask_view_pager);
        pagerIndicator = (LinearLayout) facemaskLayout.findViewById(R.id.viewPagerIndicator);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is marked, because the previous
                // selection isn't tracked.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.noneselecteditem_dot));
                }

                dots[position].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };

        viewPager.addOnPageChangeListener(pageListener);

        faceSticker = (TextView) facemaskLayout.findViewById(R.id.broadcast_face_stickers);
        faceFilter = (TextView) facemaskLayout.findViewById(R.id.broadcast_face_filters);

        // Each tab label reloads the pager from its own source.
        faceSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMasks(false);
            }
        });

        faceFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMasks(true);
            }
        });
    }

    public void setFaceMask(Sticker sticker) {
        if ("sticker".equals(sticker.getGroupCode())) {
            String mask = sticker.getItemIcon();

            // An icon containing "0_0" means no mask: masking stops and the socket is sent exactly
            // "0_0"; any other icon name starts masking with that name and is sent unchanged.
            if (mask.contains("0_0")) {
                currentActivity.getBroadcastViewHandler().stopFaceMasking(false);
                mask = "0_0";
            } else {
                currentActivity.getBroadcastViewHandler().startFaceMasking(mask, null);
            }

            currentActivity.getBroadcastViewHandler().getBroadcastSocket().notifyFaceMask(mask);
        } else {
            // Filter items carry a MagicFilterType name, which goes straight to the broadcaster
            // service.
            currentActivity.getBroadcastServiceHandler().getBroadcasterService().setFilter(sticker.getItemIcon());
        }
    }
}
