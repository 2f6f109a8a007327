/*
 * Builds an AlertDialog whose body depends on a type prefix: an EditText for "text_", a ListView
 * of Rule options for "list_" and "combo_", or one or two SeekBars with numeric EditTexts for
 * "seekbar_". configure assembles the views, keeps them in layout and the fields below, and
 * creates the dialog without showing it. getEnteredValue later reads the same views and fields
 * back into one string, so configure must run first and type must keep the prefix it was built
 * with. For list types the selection is also written onto each Rule through setRequired.
 */
package com.mobile.eris.custom;

import app.base2.ActivityStack;
import app.broadcast.DismissListener;
import app.ui.EmptyItemClickListener;
import app.util.AppHelper;
import app.util.AppUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Rule;
import com.mobile.eris.profile.ProfileMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

public class InputDialog extends RelativeLayout {

	public ViewGroup layout;

	public AlertDialog dialog;
	public String type;
	/**
	 * Rule objects; getPath is the shown text for lists and the parsed bar maximum for seek bars,
	 * and getEnteredValue changes their required flag.
	 */
	public List options;
	public OptionListAdapter adapter;
	public ActionListener callback;
	public ProfileMarker textValidator;
	/**
	 * Seek-bar state read by getEnteredValue: progress is the lower or only value, maxValue the
	 * upper one, and a maxValue of 0 makes getEnteredValue return progress alone.
	 */
	public int progress;
	public int maxValue;
	
	public Timer timer;

	public InputDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * type must start with "text_", "list_", "combo_" or "seekbar_"; any other prefix leaves
	 * layout null and the setPadding call below throws a NullPointerException. options is required
	 * for seek-bar types and is cast to Rule in the list and seek-bar branches.
	 */
	public final void configure(String type, String title, String value, String desc, List options, Integer length, ActionListener callback) {
		this.type = type;
		this.options = options;
		this.callback = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedDialog);
		builder.setTitle(title);

		LayoutParams params = null;
		layout = null;

		if (type.startsWith("text_")) {
			/*
			 * Editable EditText
			 */
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText editText = new EditText(getContext());
			editText.setId(AppHelper.nextCounter());
			params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int px = AppUtils.dpToPx(getContext(), 7);
			params.setMargins(px, px, px, 0);
			editText.setLayoutParams(params);

			// A null length leaves the field without a length cap.
			if (length != null) {
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(length);
				editText.setFilters(FilterArray);
			}

			float textSize = getResources().getDimension(R.dimen.profile_value);
			editText.setTextSize(AppUtils.pxToSp(getContext(), (int) textSize));
			editText.setTextColor(getResources().getColor(R.color.profilePageValue));
			editText.setText(value);

			if ("text_username".equals(type)) {
				// setFilters replaces the whole filter array, so for usernames the custom Filter
				// is the only one and the length cap set above no longer applies.
				editText.setFilters(new InputFilter[] { new Filter() });

				// Lowercase letters, digits, underscore and hyphen, 5 to 20 characters: "abc_12"
				// matches, "Ab" does not.
				final Pattern pattern = Pattern.compile("^[a-z0-9_-]{5,20}$");

				editText.addTextChangedListener(new GridAdapter(this, editText, pattern));
			}

			// The EditText must stay the first child, because getEnteredValue reads it with
			// getChildAt(0).
			linearLayout.addView(editText);

			if (!AppUtils.isEmpty(desc)) {
				TextView txtDetail = new TextView(getContext());
				txtDetail.setId(AppHelper.nextCounter());
				txtDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				txtDetail.setTypeface(null, Typeface.ITALIC);
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(px, px, px, 0);
				txtDetail.setLayoutParams(params);
				txtDetail.setText(desc);
				linearLayout.addView(txtDetail);
			}

			layout = linearLayout;
		} else if (type.startsWith("list_") || type.startsWith("combo_")) {
			/*
			 * ListView of selectable options
			 */
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(getContext());
			if (desc != null) {
				TextView txtDetail = new TextView(getContext());
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				txtDetail.setText(desc);
				txtDetail.setTypeface(null, Typeface.ITALIC);
				linearLayout.addView(txtDetail);
			}
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ListView listView = new ListView(getContext());
			linearLayout.addView(listView);
			listView.setId(AppHelper.nextCounter());
			listView.setLayoutParams(listParams);
			final ArrayList<String> list = new ArrayList<String>();
			// Only a non-empty options list gets an adapter; getEnteredValue reads the selection
			// from adapter.selectedIds.
			if (options != null && options.size() > 0) {
				for (Rule item : (List<Rule>) options) {
					list.add(item.getPath());
				}
				adapter = new OptionListAdapter(this, getContext(), options, list, this.type);
				listView.setAdapter(adapter);
				listView.setFocusableInTouchMode(true);
				listView.setOnItemClickListener(new EmptyItemClickListener(2));
			}
			layout = linearLayout;
		} else if (type.startsWith("seekbar_")) {
			// value holds "low-high" or one number; "18 - 40" splits into "18 " and " 40", which
			// are trimmed below, and getEnteredValue writes the same " - " form back.
			String[] valueArr = value.split("-");

			boolean singleValue = false;
			// One Rule means a single bar; two or more mean a range built from the first two only.
			if (options.size() == 1) {
				singleValue = true;
			}

			int seekBar1Id = AppHelper.nextCounter();
			int seekBar2Id = AppHelper.nextCounter();
			int textSize1Id = AppHelper.nextCounter();
			int textSize2Id = AppHelper.nextCounter();

			final EditText textSize1 = new EditText(getContext());
			final EditText textSize2 = new EditText(getContext());

			textSize1.setId(textSize1Id);
			textSize2.setId(textSize2Id);

			SeekBar seekBar1 = new SeekBar(getContext());
			seekBar1.setId(seekBar1Id);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			seekBar1.setLayoutParams(params);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textSize1.setLayoutParams(params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textSize2.setLayoutParams(params);

			Rule item1 = (Rule) options.get(0);
			// The max must be set before setProgress below, since a SeekBar clamps progress to its
			// max: with max 100, setProgress(150) leaves 100.
			seekBar1.setMax(Integer.parseInt(item1.getPath()));

			SeekBar seekBar2 = new SeekBar(getContext());
			if (!singleValue) {
				seekBar2.setId(seekBar2Id);
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				seekBar2.setLayoutParams(params);

				Rule item2 = (Rule) options.get(1);
				seekBar2.setMax(Integer.parseInt(item2.getPath()));
				// The upper bound is the second Rule's path; when value has no upper part, as in
				// "18" or "18-", the second bar starts at this max.
				maxValue = seekBar2.getMax();

				// Set textViews
				if (valueArr.length > 1) {
					if (!AppUtils.isEmpty(valueArr[1])) {
						textSize2.setText(valueArr[1].trim());
						seekBar2.setProgress(Integer.parseInt(valueArr[1].trim()));
					} else { // Set to maximum value
						textSize2.setText(String.valueOf(maxValue));
						seekBar2.setProgress(maxValue);
					}
				} else { // Set to maximum value
					textSize2.setText(String.valueOf(maxValue));
					seekBar2.setProgress(maxValue);
				}
			} else {
				seekBar2.setVisibility(View.GONE);
				textSize2.setVisibility(View.GONE);
				maxValue = Integer.parseInt(item1.getPath());
			}

			SeekBar.OnSeekBarChangeListener listener;

			// The first Rule's index is the lower bound; a blank first part of value starts the
			// first bar there.
			int min = item1.getIndex();
			int max = maxValue;

			progress = min;

			// Set textViews
			if (!AppUtils.isEmpty(valueArr[0])) {
				textSize1.setText(valueArr[0].trim());
				seekBar1.setProgress(Integer.parseInt(valueArr[0].trim()));
			} else { // set to minimum value
				textSize1.setText(String.valueOf(progress));
				seekBar1.setProgress(progress);
			}

			// Syncs the fields with the bars after clamping. In single mode seekBar2 never had a
			// progress set, so maxValue becomes 0 here and getEnteredValue returns only progress.
			progress = seekBar1.getProgress();
			maxValue = seekBar2.getProgress();
			listener = new RangeSeekBarListener(this, seekBar1Id, textSize1, seekBar2Id, textSize2, min, max, singleValue);

			seekBar1.setOnSeekBarChangeListener(listener);
			if (!singleValue)
				seekBar2.setOnSeekBarChangeListener(listener);

			BattleController battleController = new BattleController(textSize1, min, max, seekBar1, singleValue, textSize2, seekBar2);
			textSize1.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (!singleValue)
				textSize2.setInputType(InputType.TYPE_CLASS_NUMBER);
			textSize1.addTextChangedListener(battleController);

			if (!singleValue)
				textSize2.addTextChangedListener(battleController);

			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			relativeLayout.setLayoutParams(params);

			// Bars take 65% of the screen width, split in two for a range: on a 1080 px screen,
			// 702 px in total or 351 px per bar.
			int width = (int) Math.round(0.65 * AppUtils.getScreenSize(getContext()).x);
			if (!singleValue) {
				seekBar1.getLayoutParams().width = width / 2;
				seekBar2.getLayoutParams().width = width / 2;
			} else
				seekBar1.getLayoutParams().width = width;

			if (!singleValue) {
				// Range layout left to right: field, first bar, second bar, field. The ids set
				// earlier let RIGHT_OF and LEFT_OF point at the fields, and the casts hold because
				// LayoutParams inside this RelativeLayout subclass is RelativeLayout.LayoutParams.
				params = (RelativeLayout.LayoutParams) textSize1.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) seekBar1.getLayoutParams();
				layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				layoutParams1.addRule(RelativeLayout.RIGHT_OF, textSize1Id);
				layoutParams1.setMargins(0, 0, 0, 0);
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) seekBar2.getLayoutParams();
				layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				layoutParams2.addRule(RelativeLayout.LEFT_OF, textSize2Id);
				layoutParams2.setMargins(0, 0, 0, 0);
				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) textSize2.getLayoutParams();
				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

				relativeLayout.addView(textSize1);
				relativeLayout.addView(seekBar1);
				relativeLayout.addView(seekBar2);
				relativeLayout.addView(textSize2);
			} else {
				// Single layout: the bar on the left, its number field on the right.
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) textSize1.getLayoutParams();
				params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) seekBar1.getLayoutParams();
				layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

				relativeLayout.addView(seekBar1);
				relativeLayout.addView(textSize1);
			}

			layout = relativeLayout;
		}

		// 15 dp padding on the sides and bottom, none on top, for every dialog type.
		int px = AppUtils.dpToPx(getContext(), 15);
		layout.setPadding(px, 0, px, px);
		builder.setView(layout);
		// Combo dialogs and dialogs without a callback get no OK or Cancel buttons.
		if (callback != null && !type.startsWith("combo")) {
			DialogInterface.OnClickListener okListener = new ImagePagePresenter(this, type, callback, options, 0);
			builder.setPositiveButton(AppUtils.getString(R.string.general_okay), okListener);

			DialogInterface.OnClickListener cancelListener = new DismissListener(14);
			builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), cancelListener);
		}

		dialog = builder.create();
	}

	public ProfileMarker getTextValidator() {
		return textValidator;
	}

	/**
	 * Returns null for an unknown type or a list with no selection, and an empty string when every
	 * selected option has key "-1" or "0".
	 */
	public String getEnteredValue() {
		String value = null;

		if (type.startsWith("text_")) {
			value = ((EditText) layout.getChildAt(0)).getText().toString();
		} else if (type.startsWith("list_") || type.startsWith("combo_")) {
			value = null;
			// Clears every flag first so that afterwards only the options placed in the returned
			// string are marked.
			for (Rule rule : (List<Rule>) options)
				rule.setRequired(false);

			if (adapter != null && adapter.selectedIds != null && adapter.selectedIds.size() > 0) {
				StringBuffer sb = new StringBuffer();
				int i = 0;
				for (int j : (ArrayList<Integer>) adapter.selectedIds) {
					if ("-1".equals(((Rule) options.get(j)).getKey()) || "0".equals(((Rule) options.get(j)).getKey())) {
						continue;
					}
					((Rule) options.get(j)).setRequired(true);
					sb.append(((Rule) options.get(j)).getPath() + ", ");
					// Country lists stop at 20: i counts added options, and the toast appears once
					// the 20th is added, even if no more were selected.
					if ("list_ALLOWED_COUNTRIES".equals(type) || "list_BLOCKED_COUNTRIES".equals(type)) {
						i++;
						if (i < 20) {
							continue;
						}
						ActivityStack.getTopActivity().showToast(R.string.broadcast_country_filter_max);
						break;
					}
				}

				// Trimming drops the last space and deleteCharAt the last comma: "A, B, " becomes
				// "A, B," and then "A, B".
				StringBuffer sb1 = new StringBuffer(sb.toString().trim());
				if (sb1.length() > 0) {
					sb1.deleteCharAt(sb1.length() - 1);
				}
				value = sb1.toString();
			}
		} else if (type.startsWith("seekbar_")) {
			value = null;
			if (maxValue > 0) {
				// The lower value is capped at the upper one: progress 50 with maxValue 40 returns
				// "40 - 40".
				if (progress >= maxValue)
					progress = maxValue;
				value = String.valueOf(progress) + " - " + String.valueOf(maxValue);
			} else {
				value = String.valueOf(progress);
			}
		}

		return value;
	}

	public String getType() {
		return type;
	}

	public void setTextValidator(ProfileMarker textValidator) {
		this.textValidator = textValidator;
	}
}
