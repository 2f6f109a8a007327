/*
 * List adapter for a location picker that shows one plain text row per item. SelectOption entries
 * are labelled by value, Region entries by name and Location entries by city. Each row keeps its
 * model object in its tag so the choice can be read back from the row. getNewObjects returns a
 * copy of an array without its first element.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LocationSelectorActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.model.Location;
import com.mobile.eris.model.Region;
import com.mobile.eris.model.SelectOption;

public class LocationSelectorListAdapter extends ListAdapter {

  LocationSelectorActivity locationSelectorActivity;

  public LocationSelectorListAdapter(MainActivity mainActivity, Object[] vector, LocationSelectorActivity locationSelectorActivity) {
    super(mainActivity, vector);
    this.locationSelectorActivity = locationSelectorActivity;
  }

  public static Object[] getNewObjects(Object[] vector) {
    // For example, a three-element array returns its last two; a null, empty or single-element
    // array comes back unchanged rather than copied.
    if (vector != null && vector.length > 1) {
      Object[] newObjects = new Object[vector.length - 1];
      for (int i = 1; i < vector.length; i++) {
        newObjects[i - 1] = vector[i];
      }
      return newObjects;
    }
    return vector;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      // A fresh TextView is built for every row, so convertView is not reused.
      TextView rowItem = new TextView(locationSelectorActivity);
      // A padding of 7 is converted for the device through ScreenUtil.getPixel and applied on all
      // four sides.
      int densityDpi = ScreenUtil.getPixel(rowItem.getContext(), 7);
      rowItem.setPadding(densityDpi, densityDpi, densityDpi, densityDpi);
      rowItem.setTextColor(locationSelectorActivity.getResources().getColor(R.color.colorBlue));
      Object object = getItem(position);
      if (object instanceof SelectOption) {
        SelectOption rowObject = (SelectOption) object;
        rowItem.setText(rowObject.getValue());
        rowItem.setTag(rowObject);
      } else if (object instanceof Region) {
        Region rowObject = (Region) object;
        rowItem.setText(rowObject.getName());
        rowItem.setTag(rowObject);
      } else if (object instanceof Location) {
        Location rowLocation = (Location) object;
        rowItem.setText(rowLocation.getCity());
        rowItem.setTag(rowLocation);
      }
      return rowItem;
    } catch (Throwable ex) {
      ExceptionHandler.getInstance().handle(ex);
    }
    return convertView;
  }
}
