/*
 * Supplies the pages of a ViewPager that presents VIP features: page 0 inflates a summary layout,
 * and pages 1 to 4 fill an item layout with a fixed caption, detail text and icon. Only the length
 * of items is used, as the page count. The inflater must be set before the first page is built.
 */
package com.mobile.eris.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class VipPagerAdapter extends PagerAdapter {
   public Object[] items = null;
   public LayoutInflater inflater = null;

   @Override
   public final void destroyItem(ViewGroup container, int position, Object item) {
      if (container != null) {
         container.removeView((View)item);
      }

   }

   @Override
   public final int getCount() {
      int size;
      // A null or empty items array gives zero pages.
      if (this.items != null && this.items.length != 0) {
         size = this.items.length;
      } else {
         size = 0;
      }

      return size;
   }

   @Override
   public final Object instantiateItem(ViewGroup container, int position) {
      View row = null;
      LayoutInflater li = this.inflater;

      try {
         // Page 0 uses its own layout, and every other position uses the shared item layout.
         if (position == 0) {
            row = li.inflate(R.layout.vip_pager_summary, container, false);
         } else {
            row = li.inflate(R.layout.vip_pager_item, container, false);
            ImageView icon = (ImageView)row.findViewById(R.id.vip_pager_image);
            TextView caption = (TextView)row.findViewById(R.id.vip_pager_caption);
            TextView detail = (TextView)row.findViewById(R.id.vip_pager_detail);
            if (position == 1) {
               caption.setText(R.string.account_vip_topinbox_caption);
               detail.setText(R.string.account_vip_topinbox_detail);
               icon.setImageResource(R.drawable.icon_top_message);
            } else if (position == 2) {
               caption.setText(R.string.account_vip_ulcontacts_caption);
               detail.setText(R.string.account_vip_ulcontacts_detail);
               icon.setImageResource(R.drawable.icon_contact_people);
            } else if (position == 3) {
               caption.setText(R.string.account_vip_search_caption);
               detail.setText(R.string.account_vip_search_detail);
               icon.setImageResource(R.drawable.icon_broadcasting_public);
            } else if (position == 4) {
               caption.setText(R.string.account_vip_filter_caption);
               detail.setText(R.string.account_vip_filter_detail);
               icon.setImageResource(R.drawable.icon_msg_filter_stop);
            }
         }

         container.addView(row);
         return row;
      } catch (Throwable e) {
         CrashReporter.instance.reportSafely(e, true);
         return null;
      }
   }

   @Override
   public final boolean isViewFromObject(View v, Object o) {
      boolean same;
      // Pages are matched by identity, because instantiateItem returns the inflated view itself as
      // the page key.
      if (v == o) {
         same = true;
      } else {
         same = false;
      }

      return same;
   }
}
