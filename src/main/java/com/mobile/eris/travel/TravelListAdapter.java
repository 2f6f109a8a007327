/*
 * Renders each travel listing as a grid cell: it fills a travel_grid_item layout with the poster's
 * photo, name, age and location, plus the trip's conditions and dates, and wires up the photo and
 * the action button. The framework's getView(int, View, ViewGroup) goes through the private
 * getView(View, int) to the public getView, which can also be called directly with any activity
 * and item. Child views are cached in a ViewHolder stored as the row tag, and every bind resets
 * visibility, text and listeners because rows are recycled. Tab 0 and tab 1 differ in icon, city
 * row and button text, and the tab index is passed on to the meeting request dialog.
 */
package com.mobile.eris.travel;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.meeting.MeetingRequest;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.LookUp;
import com.mobile.eris.model.SelectItem;
import com.mobile.eris.model.Travel;

import java.util.List;

public class TravelListAdapter extends ListAdapter {
    /**
     * Tab this adapter binds for, set only by the three-argument constructor; the framework path
     * passes it on to the public getView.
     */
    int tabIndex;
    /**
     * Label and value text sizes, recomputed from 13 and 14 through ScreenUtil.getPixel on every
     * bind but applied only when a new holder is built.
     */
    Integer labelSize, valueSize;

    public static TravelListAdapter getInstance() {
        return instance;
    }

    /**
     * Shared instance from the no-argument constructor, so it holds no activity, items or tab of
     * its own.
     */
    static TravelListAdapter instance = new TravelListAdapter();

    public TravelListAdapter() {

    }

    public TravelListAdapter(MainActivity activity, Object[] items, int tabIndex) {
        super(activity, items);
        this.tabIndex = tabIndex;
    }

    /**
     * Child views of one travel_grid_item, looked up once when the row is inflated and kept as the
     * row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView travel_profile_name;
        TextView travel_profile_location;
        TextView travel_note;
        Button travel_action_button;
        ImageView travel_person_img;
        ImageView travel_type_icon;
        LabelWithCheckBox travel_payment_flight;
        LabelWithCheckBox travel_payment_passport_visa;
        LabelWithCheckBox travel_living_alone;
        LabelWithCheckBox travel_can_send_passport_copy;
        LabelWithCheckBox travel_has_car;
        TextWithLabel travel_city;
        TextWithLabel travel_country;
        TextWithLabel travel_accommodation;
        TextWithLabel travel_duration;
        TextWithLabel travel_minimum_age;
        TextWithLabel travel_maximum_age;
        TextWithLabel travel_preferred_sex;
        TextWithLabel travel_start_date;
        TextWithLabel travel_end_date;
        TextWithLabel travel_looking_for;
        TextWithLabel travel_accepted_countries;
    }

    /**
     * Joins the labels one per line and trims the trailing line break: labels A and B give A\r\nB.
     * A null or empty list gives null rather than an empty string.
     */
    private String getValueFromSelectItems(List<SelectItem> items) {
        StringBuilder sb = new StringBuilder();
        String strVal = null;
        if (items != null && items.size() > 0) {
            for (SelectItem item : items) {
                sb.append(item.getLabel() + "\r\n");
            }

            strVal = sb.toString().trim();
        }

        return strVal;
    }

    /**
     * Adapter path: looks up the item at position and binds it with this adapter's own activity
     * and tab, never using the overwrite inflation.
     */
    private View getView(View view, int position) throws Exception {

        Travel travelItem = (Travel) getItem(position);

        return getView(mainActivity, view, travelItem, tabIndex, false);
    }

    /**
     * Binds one travel item into the view and returns the row, inflating and tagging a new row
     * when the view is null or carries no holder. A null item yields a bare View with no tag, so
     * that view is never reused as a holder row. The overwrite flag picks the current activity's
     * getViewFromLayout instead of this adapter's inflater.
     */
    public View getView(MainActivity activity, View view, Travel travelItem, int tabIndex, boolean overwrite) throws Exception {

        if (travelItem == null) {
            return new View(activity);
        }

        labelSize = ScreenUtil.getPixel(activity, 13);
        valueSize = ScreenUtil.getPixel(activity, 14);


        ViewHolder holder;
        if (view == null || view.getTag() == null) {
            if (overwrite) {
                view = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.travel_grid_item, null);
            } else {
                view = inflater.inflate(R.layout.travel_grid_item, null);
            }

            holder = new ViewHolder();


            holder.travel_person_img = (ImageView) view.findViewById(R.id.travel_person_img);
            holder.travel_type_icon = (ImageView) view.findViewById(R.id.travel_type_icon);
            holder.travel_payment_flight = (LabelWithCheckBox) view.findViewById(R.id.travel_payment_flight);
            holder.travel_payment_passport_visa = (LabelWithCheckBox) view.findViewById(R.id.travel_payment_passport_visa);
            holder.travel_living_alone = (LabelWithCheckBox) view.findViewById(R.id.travel_living_alone);
            holder.travel_can_send_passport_copy = (LabelWithCheckBox) view.findViewById(R.id.travel_can_send_passport_copy);
            holder.travel_has_car = (LabelWithCheckBox) view.findViewById(R.id.travel_has_car);
            holder.travel_accommodation = (TextWithLabel) view.findViewById(R.id.travel_accommodation);
            // Sizes are applied only here, at creation, so a recycled row keeps the sizes it was
            // built with.
            holder.travel_accommodation.setSizes(labelSize, valueSize);
            holder.travel_duration = (TextWithLabel) view.findViewById(R.id.travel_duration);
            holder.travel_duration.setSizes(labelSize, valueSize);
            holder.travel_minimum_age = (TextWithLabel) view.findViewById(R.id.travel_minimum_age);
            holder.travel_minimum_age.setSizes(labelSize, valueSize);
            holder.travel_maximum_age = (TextWithLabel) view.findViewById(R.id.travel_maximum_age);
            holder.travel_maximum_age.setSizes(labelSize, valueSize);
            holder.travel_preferred_sex = (TextWithLabel) view.findViewById(R.id.travel_preferred_sex);
            holder.travel_preferred_sex.setSizes(labelSize, valueSize);
            holder.travel_start_date = (TextWithLabel) view.findViewById(R.id.travel_start_date);
            holder.travel_start_date.setSizes(labelSize, valueSize);
            holder.travel_end_date = (TextWithLabel) view.findViewById(R.id.travel_end_date);
            holder.travel_end_date.setSizes(labelSize, valueSize);
            holder.travel_looking_for = (TextWithLabel) view.findViewById(R.id.travel_looking_for);
            holder.travel_looking_for.setSizes(labelSize, valueSize);
            holder.travel_accepted_countries = (TextWithLabel) view.findViewById(R.id.travel_accepted_countries);
            holder.travel_accepted_countries.setSizes(labelSize, valueSize);
            holder.travel_note = (TextView) view.findViewById(R.id.travel_note);
            holder.travel_city = (TextWithLabel) view.findViewById(R.id.travel_city);
            holder.travel_city.setSizes(labelSize, valueSize);
            holder.travel_country = (TextWithLabel) view.findViewById(R.id.travel_country);
            holder.travel_country.setSizes(labelSize, valueSize);
            holder.travel_profile_name = (TextView) view.findViewById(R.id.travel_profile_name);
            holder.travel_profile_location = (TextView) view.findViewById(R.id.travel_profile_location);
            holder.travel_action_button = (Button) view.findViewById(R.id.travel_action_button);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        view.setBackgroundColor(Color.TRANSPARENT);

        // Requests the poster's small image in circle form into the row's photo view.
        activity.getDelegator().getClient().downloadImage(travelItem.getPerson(), "smallImage=true", holder.travel_person_img, "circle");

        // Tab 0 hides the whole city row through its parent, while tab 1 fills in city and
        // country; any other tab value changes none of these views.
        if (tabIndex == 0) {
            holder.travel_type_icon.setImageResource(R.drawable.icon_passenger);
            ((View) holder.travel_city.getParent()).setVisibility(View.GONE);
            holder.travel_action_button.setText(StringUtil.getString(R.string.travel_seeker_action));
        } else if (tabIndex == 1) {
            holder.travel_type_icon.setImageResource(R.drawable.icon_home);
            holder.travel_city.setValues(StringUtil.getString(R.string.travel_city), travelItem.getCityName());
            holder.travel_country.setValues(StringUtil.getString(R.string.travel_country), travelItem.getCountryName());
            holder.travel_action_button.setText(StringUtil.getString(R.string.travel_offer_action));
        }

        // Each flag row is shown and bound only when its flag is true; the GONE branch is needed
        // because a recycled row may still show the previous item's flag.
        if (travelItem.getCanPayFlightTickets()) {
            holder.travel_payment_flight.setVisibility(View.VISIBLE);
            holder.travel_payment_flight.bind(null, StringUtil.getString(R.string.travel_payment_flight), travelItem.getCanPayFlightTickets(), false);
        } else {
            holder.travel_payment_flight.setVisibility(View.GONE);
        }

        if (travelItem.getCanPayPassportVisa()) {
            holder.travel_payment_passport_visa.setVisibility(View.VISIBLE);
            holder.travel_payment_passport_visa.bind(null, StringUtil.getString(R.string.travel_payment_passport_visa), travelItem.getCanPayPassportVisa(), false);
        } else {
            holder.travel_payment_passport_visa.setVisibility(View.GONE);
        }

        if (travelItem.getLiveAlone()) {
            holder.travel_living_alone.setVisibility(View.VISIBLE);
            holder.travel_living_alone.bind(null, StringUtil.getString(R.string.travel_living_alone), travelItem.getLiveAlone(), false);
        } else {
            holder.travel_living_alone.setVisibility(View.GONE);
        }

        if (travelItem.getWillingToSendPassportCopy()) {
            holder.travel_can_send_passport_copy.setVisibility(View.VISIBLE);
            holder.travel_can_send_passport_copy.bind(null, StringUtil.getString(R.string.travel_can_send_passport_copy), travelItem.getWillingToSendPassportCopy(), false);
        } else {
            holder.travel_can_send_passport_copy.setVisibility(View.GONE);
        }

        if (travelItem.getHasCar()) {
            holder.travel_has_car.setVisibility(View.VISIBLE);
            holder.travel_has_car.bind(null, StringUtil.getString(R.string.travel_has_car), travelItem.getHasCar(), false);
        } else {
            holder.travel_has_car.setVisibility(View.GONE);
        }

        holder.travel_accommodation.setValues(StringUtil.getString(R.string.travel_accommodation), travelItem.getAccommodationTypeLabel());

        String duration = null;

        // Duration stays null when no day count is set; a count of 7 shows as 7 followed by the
        // travel_days string.
        if (travelItem.getMaxGuestDayCount() != null) {
            duration = travelItem.getMaxGuestDayCount() + " " + StringUtil.getString(R.string.travel_days);
        }

        holder.travel_duration.setValues(StringUtil.getString(R.string.travel_duration), duration);
        holder.travel_minimum_age.setValues(StringUtil.getString(R.string.travel_minimum_age), String.valueOf(travelItem.getMinAge()));
        holder.travel_maximum_age.setValues(StringUtil.getString(R.string.travel_maximum_age), String.valueOf(travelItem.getMaxAge()));
        // Preferred sex is shown as the label found for the item's sex code in the GENDER_TYPE
        // lookup.
        holder.travel_preferred_sex.setValues(StringUtil.getString(R.string.travel_preferred_sex), String.valueOf(LookUp.getLookUpValue(LookUp.getLookUp(LookUp.GENDER_TYPE), travelItem.getSex(), false)));
        holder.travel_start_date.setValues(StringUtil.getString(R.string.travel_start_date), DateUtil.toShortStringDate(travelItem.getDateStart()));
        holder.travel_end_date.setValues(StringUtil.getString(R.string.travel_end_date), DateUtil.toShortStringDate(travelItem.getDateEnd()));

        // Both lists show one label per line through getValueFromSelectItems, so an empty list
        // passes null as the value.
        holder.travel_looking_for.setValues(StringUtil.getString(R.string.travel_looking_for), getValueFromSelectItems(travelItem.getExpectedRelationTypeList()));
        holder.travel_accepted_countries.setValues(StringUtil.getString(R.string.travel_accepted_countries), getValueFromSelectItems(travelItem.getAcceptedCountryList()));

        // Cleared first because the row may be recycled. With country Spain and city Madrid the
        // text becomes "Spain, Madrid", with only a city it is "Madrid", and with neither it stays
        // empty.
        holder.travel_profile_location.setText("");
        if (!(StringUtil.isEmpty(travelItem.getPerson().getCountry()))) {
            holder.travel_profile_location.setText(travelItem.getPerson().getCountry());
        }

        if (!(StringUtil.isEmpty(travelItem.getPerson().getCity()))) {
            if (!(StringUtil.isEmpty(travelItem.getPerson().getCountry()))) {
                holder.travel_profile_location.setText(holder.travel_profile_location.getText() + ", " + travelItem.getPerson().getCity());
            } else {
                holder.travel_profile_location.setText(travelItem.getPerson().getCity());
            }
        }

        holder.travel_profile_name.setText(StringUtil.getNameAge(travelItem.getPerson().getName(), travelItem.getPerson().getAge(), travelItem.getPerson().isHideMyAge()));

        // Listeners are set on every bind so they capture the current item rather than one from an
        // earlier use of the row. Tapping the photo opens the person's profile unless
        // CommonUtil.isAdmin reports that id as admin.
        holder.travel_person_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(CommonUtil.isAdmin(travelItem.getPerson().getId()))) {
                    Intent i = new Intent(activity, ProfileActivity.class);
                    i.putExtra(GlobalParams.PROFILE_ID, travelItem.getPerson().getId());
                    activity.startActivity(i);
                }
            }
        });

        // The action button opens the meeting request dialog for this item, using the tab index
        // passed to this method.
        holder.travel_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MeetingRequest().showMeetingRequestDialog(travelItem, tabIndex);
            }
        });

        // The note's visibility is set on both branches so a recycled row does not keep the
        // previous item's note.
        if (StringUtil.isEmpty(travelItem.getNote())) {
            holder.travel_note.setVisibility(View.GONE);
        } else {
            holder.travel_note.setVisibility(View.VISIBLE);
            holder.travel_note.setText(travelItem.getNote());
        }

        return view;
    }

    /**
     * Errors while binding go to ExceptionHandler, and the view passed in is returned as it was.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        try {
            view = getView(view, position);
        } catch (Throwable ex) {
            ExceptionHandler.getInstance().handle(ex);
        }

        return view;
    }
}
