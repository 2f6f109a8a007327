/*
 * Grid adapter for lists of other people's profiles. storeData passes incoming arrays through the
 * inherited getObjectsWithAds before storing them, so the list can hold ad entries beside Person
 * items. getView first lets the inherited native-ad check claim a position. Otherwise it fills a
 * recycled cell with online state, name and age, location, last login time and a small round
 * photo.
 */
package com.mobile.eris.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;

public class OtherProfilesListAdapter extends ListAdapter {

  public OtherProfilesListAdapter(MainActivity mainActivity, Object[] vector) {
    super(mainActivity, vector);
  }

  public void storeData(Object[] vector, boolean append) {
    // Ad entries are mixed in before storing, using the same append flag the caller passed.
    vector = getObjectsWithAds(vector, append);
    super.storeData(vector, append, true);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      ViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.people_grid_item, null);
        holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.people_row_person_name);
        holder.location = (TextView) convertView.findViewById(R.id.people_row_person_location);
        holder.status = (ImageView) convertView.findViewById(R.id.people_row_person_status);
        holder.date = (TextView) convertView.findViewById(R.id.people_row_person_date);
        holder.img = (ImageView) convertView.findViewById(R.id.people_row_person_image);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // When this returns true the position is an ad cell, and the method returns before the
      // Person cast.
      boolean showNativeAds =
          showHideNativeAdsView(R.string.left_menu_visitors, R.id.people_grid_item, convertView, position);
      if (showNativeAds) {
        return convertView;
      }
      final Person person = (Person) getItem(position);
      holder.person = person;
      // Status 1 shows the online icon; any other value shows offline.
      if (person.getStatus().equals(1)) {
        holder.status.setImageResource(R.drawable.icon_online);
      } else {
        holder.status.setImageResource(R.drawable.icon_offline);
      }
      String name = person.getName();
      Integer age = person.getAge();
      // The person's hide-age flag is passed so StringUtil decides whether the age appears with
      // the name.
      name = StringUtil.getNameAge(name, age, person.isHideMyAge());
      holder.name.setText(name);
      holder.location.setText(person.getCountry() + ", " + person.getCity());
      holder.date.setText(DateUtil.getTimeStr(person.getLoginDate()));
      // The background is reset because a recycled cell may still carry another color.
      convertView.setBackgroundColor(Color.TRANSPARENT);
      mainActivity.getDelegator().getClient().downloadImage(person, "smallImage=true", holder.img, "circle");
      // Runs after the cell is bound, handing the person, cell and position to the base adapter.
      super.viewDisplayed(person, convertView, position);
    } catch (Throwable ex) {
      ExceptionHandler.getInstance().handle(ex);
    }
    return convertView;
  }

  static class ViewHolder {
    Person person;
    TextView name;
    TextView location;
    ImageView status;
    TextView date;
    ImageView img;
  }
}
