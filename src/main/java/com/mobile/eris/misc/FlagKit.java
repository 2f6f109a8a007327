package com.mobile.eris.misc;

import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Shows a country's flag: the drawable named flag_<country code>, e.g. flag_de. A country with
 * no such drawable, or no code, hides the view.
 */
public class FlagKit {

	public static void loadFlagToView(ImageView view, String countryCode) {
		int id = StringUtil.isEmpty(countryCode) ? 0 : view.getResources().getIdentifier(
				"flag_" + countryCode.toLowerCase(Locale.US), "drawable", view.getContext().getPackageName());
		if (id != 0) {
			view.setImageResource(id);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
