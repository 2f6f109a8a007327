/*
 * Drives the gift panel's tab cycle from ViewPager scroll events and updates the page indicator
 * dots. Resting at an edge page first arms tabSelected, and the next scroll callback that rests at
 * an edge then moves to the neighbouring tab: left from the first page, right from the last. Each
 * tab switch jumps to the previous tab's last page, so moving on again needs another swipe.
 */
package app.galrovex;

import app.util.CrashReporter;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;

public final class GiftPageChangeListener implements ViewPager.OnPageChangeListener {
    public final GalroVexController owner;

    public GiftPageChangeListener(GalroVexController owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        GalroVexController ctrl = owner;
        try {
            // A tab switch happens when the pager rests on its first or last page after a previous rest there
            if (ctrl.tabSelected) {
                if ("SVGA".equals(ctrl.currentTab)) {
                    // Order from the code: SVGA, STANDARD, FACE, then loadStoreGifts for STORE,
                    // then JSON and back to SVGA; swiping left from SVGA's first page does
                    // nothing.
                    if (position == ctrl.pageCount - 1 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        ctrl.showTab("STANDARD");
                    }
                } else if ("STANDARD".equals(ctrl.currentTab)) {
                    if (position == 0 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        ctrl.showTab("SVGA");
                        ctrl.viewPager.setCurrentItem(ctrl.pageCount - 1);
                    } else if (position == ctrl.pageCount - 1 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        ctrl.showTab("FACE");
                    }
                } else if ("FACE".equals(ctrl.currentTab)) {
                    if (position == 0 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        ctrl.showTab("STANDARD");
                        ctrl.viewPager.setCurrentItem(ctrl.pageCount - 1);
                    } else if (position == ctrl.pageCount - 1 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        ctrl.loadStoreGifts(null, true);
                    }
                } else if ("STORE".equals(ctrl.currentTab)) {
                    // From STORE, going left returns to FACE when a live broadcast is set, else to
                    // STANDARD when chat gifts are set; with neither, only the page jump happens.
                    if (position == 0 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        if (ctrl.liveBroadcast != null) {
                            ctrl.showTab("FACE");
                        } else if (ctrl.chatGifts != null) {
                            ctrl.showTab("STANDARD");
                        }
                        ctrl.viewPager.setCurrentItem(ctrl.pageCount - 1);
                    } else if (position == ctrl.pageCount - 1 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        if (ctrl.liveBroadcast != null) {
                            ctrl.showTab("JSON");
                        } else if (ctrl.chatGifts != null) {
                            ctrl.showTab("JSON");
                        }
                    }
                } else if ("JSON".equals(ctrl.currentTab)) {
                    if (position == 0 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        if (ctrl.liveBroadcast != null) {
                            ctrl.loadStoreGifts(null, true);
                        } else if (ctrl.chatGifts != null) {
                            ctrl.loadStoreGifts(null, true);
                        }
                        ctrl.viewPager.setCurrentItem(ctrl.pageCount - 1);
                    } else if (position == ctrl.pageCount - 1 && positionOffset == 0.0f && positionOffsetPixels == 0) {
                        ctrl.showTab("SVGA");
                    }
                }
                ctrl.tabSelected = false;
            } else if ((ctrl.viewPager.getCurrentItem() == 0 || ctrl.viewPager.getCurrentItem() == ctrl.pageCount - 1) && positionOffset == 0.0f && positionOffsetPixels == 0) {
                ctrl.tabSelected = true;
            } else {
                ctrl.tabSelected = false;
            }
            ((TextView) ctrl.rootView.findViewById(R.id.broadcast_gift_view_header2)).setVisibility(!"FACE".equals(ctrl.currentTab) ? View.GONE : View.VISIBLE);
        } catch (Exception ex) {
            CrashReporter.instance.log(ex, true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        GalroVexController ctrl = owner;
        for (int i = 0; i < ctrl.pageCount; i++) {
            ctrl.dotViews[i].setImageDrawable(ctrl.activity.getDrawable(R.drawable.noneselecteditem_dot));
        }
        ctrl.dotViews[position].setImageDrawable(ctrl.activity.getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
