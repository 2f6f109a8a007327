/*
 * Grid adapter for Facebook photo links. Each cell shows the image and two buttons that hand the
 * item's PersonLink to the owning UpdateUserPhotosFragment, one to add it to the profile and one
 * to remove it. Cells are recycled through a ViewHolder kept in the view tag, and the image is
 * fetched by its link through the main activity's client.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.model.PersonLink;

public class FacebookPhotosListAdapter extends ListAdapter {

   UpdateUserPhotosFragment updateUserPhotosFragment;

   public FacebookPhotosListAdapter(MainActivity mainActivity, UpdateUserPhotosFragment updateUserPhotosFragment, Object[] vector) {
      super(mainActivity, vector);
      this.updateUserPhotosFragment = updateUserPhotosFragment;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      try {
         ViewHolder holder;
         // A new cell is inflated only when there is no recycled view, and the holder saves
         // repeated findViewById lookups.
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.facebookphoto_grid_item, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.facebook_photo);
            holder.addToProfile = (Button) convertView.findViewById(R.id.facebook_add_photo);
            holder.remove = (Button) convertView.findViewById(R.id.facebook_remove_photo);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }
         final PersonLink personLink = (PersonLink) getItem(position);
         // Listeners are replaced on every call because a recycled cell may still carry handlers
         // bound to another position's link.
         holder.addToProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               updateUserPhotosFragment.addFacebookPhotoToProfile(personLink);
            }
         });
         holder.remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               updateUserPhotosFragment.removeFacebookPhoto(personLink);
            }
         });
         mainActivity.getDelegator().getClient().downloadImage(personLink.getLink(), holder.photo);
      } catch (Throwable ex) {
         ExceptionHandler.getInstance().handle(ex);
      }
      return convertView;
   }

   static class ViewHolder {
      ImageView photo;
      Button addToProfile;
      Button remove;
   }

}
