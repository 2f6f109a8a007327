/*
 * Stores, shows and edits a broadcast's country filter, which is either an allow list or a block
 * list of country values. Selections are saved as one comma-joined string under one of two
 * settings keys, and saving clears both keys first, so at most one list is stored. The summary
 * view and the edit dialog read those strings back and match them against the cached country
 * options through createSelection. One shared instance holds the activity, the settings store and
 * that cache.
 */
package app.broadcast;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.InputDialog;
import com.mobile.eris.model.Rule;
import com.mobile.eris.model.SelectOptions;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;
import java.util.List;

import app.storage.ImageLoader;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

public final class CountryFilterController
{
	private static final String ALLOWED_COUNTRY_FILTER_KEY = "BROADCAST_COUNTRY_FILTER_ALLOWED";
	private static final String BLOCKED_COUNTRY_FILTER_KEY = "BROADCAST_COUNTRY_FILTER_BLOCKED";

	/**
	 * Created in the static block; activity and settings must be set on it before any method here
	 * runs, since each one dereferences them.
	 */
	public static final CountryFilterController instance;
	
	public LiveVideoBroadcastActivity activity;
	public ImageLoader settings;
	// country list options
	public List countries;
	
	static
	{
		instance = new CountryFilterController();
		instance.countries = null;		
	}
	
	/**
	 * Only rules marked required are saved, in list order, and the loop stops after the 20th.
	 * Example: required US and DE with allowList true store "US,DE" under the allowed key.
	 */
	public static void saveCountryFilter(CountryFilterController controller, List rules, boolean allowList)
	{
		ImageLoader settings = controller.settings;
		// Cleanup the stored filters.
		String key = ALLOWED_COUNTRY_FILTER_KEY;
		settings.remove(key);
		key = BLOCKED_COUNTRY_FILTER_KEY;
		settings.remove(key);
		// Store the selected filters, at most 20.
		StringBuilder builder = new StringBuilder();
		int filters = 0;
		for (Rule rule : (List<Rule>) rules)
		{
			if (!rule.getRequired()) continue;
			builder.append(rule.getValue()).append(",");
			filters++;
			if (filters >= 20) break;
		}
		// Drops the trailing comma; an empty builder gives null, so neither key is written and
		// both stay cleared.
		String filter = builder.length() > 0? builder.substring(0, builder.length() - 1) : null;
		if (filter != null)
		{
			if (allowList) 
			{
				key = ALLOWED_COUNTRY_FILTER_KEY;
				settings.putString(key, filter);
			}
			else 
			{
				key = BLOCKED_COUNTRY_FILTER_KEY;
				settings.putString(key, filter);
			}
		}
	}
	
	public static void showFilterDialog(CountryFilterController controller, View view, boolean allowList)
	{
		String title;
		String filterList;
		if (allowList) 
		{
			title = UiUtils.getString(R.string.broadcast_country_filter_allowed);
			filterList = controller.settings.getString(ALLOWED_COUNTRY_FILTER_KEY);
		}
		else 
		{
			title = UiUtils.getString(R.string.broadcast_country_filter_blocked);
			filterList = controller.settings.getString(BLOCKED_COUNTRY_FILTER_KEY);
		} 
		try
		{
			ActionCallbackListener callbackHandler = new ActionCallbackListener();
			callbackHandler.owner = controller;
			// The callback gets the owner, the list mode as enabled, and the clicked view as
			// anchor.
			callbackHandler.enabled = allowList;
			callbackHandler.anchor = view;
			String maxMessage = UiUtils.getString(R.string.broadcast_country_filter_max);
			// Options come with the top-list countries first and the stored values preselected.
			List options = controller.filterCountries(filterList, true);
			
			LiveVideoBroadcastActivity activity = controller.activity;
			View dialogView = activity.getLayoutInflater().inflate(R.layout.input_dialog, null);
			InputDialog filterDialog = (InputDialog) dialogView.findViewById(R.id.input_dialog);
			filterDialog.configure("list_countries", title, filterList, maxMessage, options, null, callbackHandler);
			filterDialog.dialog.show();
		}
		catch (Throwable throwable)
		{
			ErrorReporter.instance.report(throwable, true);
		}
	}
	
	public static void bindFilterSummary(CountryFilterController controller, View summary)
	{
		ScrollView allowedScroll = summary.findViewById(R.id.broadcast_country_filter_allowed_scroll);
		ScrollView blockedScroll = summary.findViewById(R.id.broadcast_country_filter_blocked_scroll);
		View removeButton = summary.findViewById(R.id.broadcast_country_filter_remove);
		
		LinearLayout allowedContent = (LinearLayout) allowedScroll.getChildAt(0);
		// Tapping a list's content fires ViewActionListener with 0 for the allowed list and 1 for
		// the blocked list.
		allowedContent.setOnClickListener(new ViewActionListener(controller, summary, 0));
		LinearLayout blockedContent = (LinearLayout) blockedScroll.getChildAt(0);
		blockedContent.setOnClickListener(new ViewActionListener(controller, summary, 1));
		
		((LinearLayout) allowedScroll.getChildAt(0)).removeAllViews();
		allowedScroll.setVisibility(View.GONE);
		
		((LinearLayout) blockedScroll.getChildAt(0)).removeAllViews();
		blockedScroll.setVisibility(View.GONE);
		
		removeButton.setVisibility(View.GONE);
		
		String allowedList = controller.settings.getString(ALLOWED_COUNTRY_FILTER_KEY);
		if (!UiUtils.isEmpty(allowedList)) 
		{
			controller.addCountryRows(allowedScroll, allowedList);
			allowedScroll.setVisibility(View.VISIBLE);
		}
		
		String blockedList = controller.settings.getString(BLOCKED_COUNTRY_FILTER_KEY);
		if (!UiUtils.isEmpty(blockedList)) 
		{
			controller.addCountryRows(blockedScroll, blockedList);
			blockedScroll.setVisibility(View.VISIBLE);
		}
		
		// The remove button is shown and wired only when at least one stored list made its section
		// visible.
		if (allowedScroll.getVisibility() != View.VISIBLE && blockedScroll.getVisibility() != View.VISIBLE) return;
		removeButton.setVisibility(View.VISIBLE);
		removeButton.setOnClickListener(new RemoveConfirmListener(controller, summary));
	}
	
	public final void addCountryRows(ScrollView scroll, String filterList)
	{
		LinearLayout parent = (LinearLayout) scroll.getChildAt(0);
		List allCountries = getCountries(true);
		List selections = UpdateUserFragment.getInstance().createSelection(allCountries, filterList);
		if (CollectionUtils.isEmpty(selections)) return;
		LiveVideoBroadcastActivity activity = this.activity;
		int width = UiUtils.dpToPx(activity, 25);
		int height = UiUtils.dpToPx(activity, 20);
		for (Object option : selections)
		{
			Rule item = (Rule) option;
			// Only entries marked required get a row, the same test saveCountryFilter uses when
			// storing.
			if (!item.getRequired()) continue;
			LinearLayout container = new LinearLayout(activity);
			container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			container.setOrientation(LinearLayout.HORIZONTAL);
			ImageView image = new ImageView(activity);
			image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			UiUtils.setFlagImage(image, item.getValue(), false);
			TextView label = new TextView(activity);
			label.setText(item.getPath());
			label.setGravity(Gravity.CENTER);
			// Left padding is half the flag height, 10 dp, to space the label from the flag.
			label.setPadding(height / 2, 0, 0, 0);
			container.addView(image);
			container.addView(label);
			parent.addView(container);
		}
		// Measuring with 0, 0 (unspecified) gives the natural height of all rows; above 200 dp (20
		// * 10) the scroll view is capped at 200 dp and scrolls.
		scroll.measure(0, 0);
		int maxHeight = UiUtils.dpToPx(activity, 20 * 10);
		if (scroll.getMeasuredHeight() > maxHeight)
		{
			scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight));
		}
	}
	
	public final List getCountries(boolean addIndex)
	{
		// Loaded once and cached; later calls return the same list whatever addIndex is.
		if (countries == null)
		{
			countries = SelectOptions.getOptions(SelectOptions.type, true);
			if (addIndex)
			{
				for (Object option : countries)
				{
					Rule country = (Rule) option;
					// With addIndex each option's key is set to its value, so an option with value
					// "US" gets key "US".
					country.setKey(country.getValue());
				}
			}
			// The first option returned by getOptions is dropped before caching.
			countries.remove(0);
		}
		return countries;
	}
	
	public final List filterCountries(String list, boolean addIndex)
	{
		List<Rule> allCountries = getCountries(addIndex);
		
		// These 21 values are placed first, in this order; every other country follows in its
		// original order.
		String[] topList = new String[] { "IN", "PK", "US", "TR", "ID", "IT", "BR", "PH", "CO", "MY", "GB", "DE", "SA", "MX", "ES", "AR", "DO", "BD", "KE", "FR", "RU", };
		List topCountries = new ArrayList();
		for (int index = 0; index < topList.length; index++) topCountries.add(topList[index]);
		
		List sortedCountries = new ArrayList();
		for (Object country : topCountries)
		{
			for (Rule rule : allCountries)
			{
				if (((String) country).equals(rule.getValue())) 
				{
					sortedCountries.add(rule);
				}
			}
		} 
		for (Rule rule : allCountries)
		{
			// Skips values already placed by the first loop.
			if (!topCountries.contains(rule.getValue())) sortedCountries.add(rule);
		}
		List selections = UpdateUserFragment.getInstance().createSelection(sortedCountries, list);
		
		for (int index = 0; index < selections.size(); index++)
		{
			Rule filteredCountry = (Rule) selections.get(index);
			// Index is set to each option's position in the returned list, 0 for the first.
			filteredCountry.setIndex(index);
		}
		return selections;
	}
}
