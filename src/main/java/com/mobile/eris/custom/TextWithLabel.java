/*
 * Shows a profile field as a label TextView with a value TextView below it inside a
 * RelativeLayout. init builds both children and takes their text sizes from the constructor or the
 * profile dimension resources. XML attributes can make the field hide itself when its value is
 * blank. registerOnclickListener picks the edit interaction from the type prefix: tag selection, a
 * date picker, or a general CallCounter click handler. A picked date comes back through
 * setDateValue, which forwards it to the registered ActionListener.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.Rule;
import com.mobile.eris.profile.ProfileMarker;

import app.base2.ActivityStack;
import app.base2.DatePickerFragment;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TextWithLabel extends RelativeLayout {

	
	private TextView label;
	private TextView text;
	
	ProfileMarker textValidator;
	Integer maxStringSize;
	
	boolean editable;
	boolean goneWhenEmptyValue;
	
	ActionListener iResult;
	
	String type;
	String note;
	
	List<Rule> selectionList;
	
	Integer labelSize = null;
	Integer valueSize = null;
	UpdateUserActivity updateUserActivity;
	
	public TextWithLabel(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * The sizes are stored before init, which only loads the resource defaults for sizes that are
	 * still null.
	 */
	public TextWithLabel(Context context, Integer labelSize, Integer valueSize) {
		super(context);
		this.labelSize = labelSize;
		this.valueSize = valueSize;
		init(context, null);
	}

	public TextWithLabel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	
	public TextWithLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TextWithLabel setValues(String labelString, String valueStr) {
		return setValues(labelString, valueStr, null);
	}
	
	public TextWithLabel setValues(String labelString, String valueStr, String note) {
		
		this.note = note;

		// The note is saved before the hide check, while the shown texts stay unchanged. Nothing
		// here makes the view visible again for a later non-blank value.
		if (goneWhenEmptyValue && AppUtils.isBlank(valueStr)) {

			setVisibility(View.GONE);

			return this;
		}
		
		// A null label keeps the current label text; a null value is passed through
		// AppUtils.safeString.
		if (labelString != null)
			
			this.label.setText(labelString);
		
		
		this.text.setText(AppUtils.safeString(valueStr));
		
		return this;
	}



	public TextWithLabel setSelectionListWithKey(List<Rule> optionList, String... currentValue) {

		List<String> currentKeys = null;
		
		// No keys, or an empty array, becomes a null list, so setSelectionList only stores the
		// options and leaves their selected flags alone.
		if ( currentValue != null && currentValue.length > 0) { 

			currentKeys =  new ArrayList<String>();

			for (int index = 0; index < currentValue.length; index++) {

				currentKeys.add(currentValue[index]);			
			}
		}
		
		return setSelectionList(optionList, currentKeys);
	}	
	
	public TextWithLabel setSelectionList(List<Rule> optionList) {
		
		return setSelectionList(optionList, null);
	}
	
	public TextWithLabel setSelectionList(List<Rule> optionList, List<String> currentSelections) {
		
		this.selectionList = optionList;
		
		// On any early return the options are stored but their selected flags are not touched.
		if ( optionList == null || optionList.size() < 1 || currentSelections == null ||
				currentSelections.size() < 1) { 
			
			return this;
		}
		
		for (Rule o : optionList) {
			// could be null!!
			if (o != null) {

				boolean belongs = false; 
				
				for (String current : currentSelections) {

					if (current != null && current.equals(o.getKey())) { 
				
						belongs = true;
					
						break;
					}
				}
				
				// Every non-null rule is set, not only the matches. For options a, b and c with
				// current ["b"], b becomes selected and a and c become unselected.
				o.setSelected(belongs);
			}
		}
		
		return this;
	}
	
	public static TextView getLabelView(TextWithLabel label) {
		return label.label;
	}
	
	public static TextView getValueView(TextWithLabel label) {
		return label.text;
	}
	
	public static void checkPasswordOn(TextWithLabel label, String type) {		
		label.checkForPassword(type);
	}
	
	/**
	 * The type must not be null. Only types ending in "_password" switch the value to masked text
	 * input.
	 */
	private void checkForPassword(String type) {
		
		if (type.endsWith("_password") && text.getText() != null) {

			text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}


	/**
	 * Any exception is reported and swallowed. That can leave label and text null, which is why
	 * setSizes checks them.
	 */
	private void init(Context context, AttributeSet attrs) {
		
		try {
			
			updateUserActivity = ActivityStack.findActivityByClass(UpdateUserActivity.class);

			if (this.labelSize == null)
				this.labelSize = (int) this.getResources().getDimension(R.dimen.profile_label); 
			
			if (this.valueSize == null) 
				this.valueSize = (int) this.getResources().getDimension(R.dimen.profile_value); 
			
			setAttributes(context, attrs);

			// Only views inflated from XML (with attrs) set their own layout params: full width,
			// wrap height, and a margin of 10 scaled dp on every side.
			if (attrs != null) {
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				int pad = AppUtils.scaleDp(context, 10);
				
				layoutParams.setMargins(pad, pad, pad, pad);
				
				this.setLayoutParams(layoutParams);
			}

			this.label = new TextView(this.getContext());
			this.text = new TextView(this.getContext());

			this.addView(this.label, 0);
			this.addView(this.text, 1);

			// Generated ids are needed because the BELOW rule on the value view refers to the
			// label by id.
			this.label.setId(AppHelper.nextCounter());
			this.text.setId(AppHelper.nextCounter());

			LayoutParams param = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.label.setLayoutParams(param);

			this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.labelSize);
			this.label.setTextColor(this.getResources().getColor(R.color.profilePageLabel));

			param = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.BELOW, this.label.getId());
			this.text.setLayoutParams(param);
			this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.valueSize);
			this.text.setTextColor(this.getResources().getColor(R.color.profilePageValue));
		
		} catch (Exception ex) {

			CrashReporter.instance.reportSafely(ex, true);
		}
	}
	
	private void setAttributes(Context context,  AttributeSet attr) {
		
		if (attr != null) {
			
			// Index 0 is editable and index 1 is goneWhenEmptyValue, following the order of
			// R.styleable.TextWithLabel. The TypedArray must be recycled.
			TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TextWithLabel);


            goneWhenEmptyValue = a.getBoolean(1, false);
			editable = a.getBoolean(0, false);

            a.recycle();
		}
	}
	
	private void setValueClickListener(String type, ActionListener iResult) {
				
		try {


		this.type = type;
                this.iResult = iResult;
		

                LayoutInflater inflater = (LayoutInflater)this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                checkForPassword(type);

                // The tag callback exists only when a result listener was given; otherwise the tag
                // and general click handlers get null.
                TagSelectCallback iTagResult = null;

                if (iResult != null) {

                        iTagResult = new TagSelectCallback(this, iResult, type);
                }
				
                        if (this.type.startsWith("tags_")) {

                                this.setOnClickListener(new TagClickListener(this, type, iTagResult));

                        } else if (this.type.startsWith("date_")) {

                                DatePickerFragment dateTimePickerFragment = new DatePickerFragment();

                                try {

                                        // Looks up this class's public setDateValue by reflection
                                        // and hands it to the picker as the setter. If the lookup
                                        // or date parsing throws, the picker is still attached
                                        // with its fields unset.
                                        Method setDate = this.getClass().getMethod("setDateValue", String.class);

                                        Date currentDate = null;

                                        // The picker starts at the date currently shown, or the
                                        // current timestamp when the value is blank.
                                        if (this.text.getText() != null && !AppUtils.isBlank(this.text.getText().toString()))

                                                currentDate = DateUtils.parseDate(this.text.getText().toString());
                                        else
                                                currentDate = DateUtils.currentTimestamp();

                                        // Only the "date_birthDate" type turns on both the age
                                        // warning and the adults-only limit.
                                        boolean adultWarning = "date_birthDate".equals(this.type);

                                        dateTimePickerFragment.selectedDate = currentDate;
                                        dateTimePickerFragment.target = this;
                                        dateTimePickerFragment.setter = setDate;
                                        dateTimePickerFragment.showAgeWarning = adultWarning;
                                        dateTimePickerFragment.adultOnly = adultWarning;

                                } catch (Throwable t) {

                                        CrashReporter.instance.reportSafely(t, true);
                                }

                                // Date fields react to touch through an OnTouchListener, not to
                                // clicks like the other two types.
                                this.setOnTouchListener(new Piece(dateTimePickerFragment));

                        } else {

                                this.setOnClickListener(new CallCounter(this, inflater, type, this, iTagResult));
                        }

	
		} catch (Exception ex)  {


			CrashReporter.instance.reportSafely(ex, true);
		}
	}
	
	public TextView getTextView() {
		
		return this.text;
	}


	public TextWithLabel registerOnclickListener(String type, ActionListener iResult) {
		
		setValueClickListener(type, iResult);
		
		return this;
	}
	
	public TextWithLabel registerTextValidator(ProfileMarker validator) {
		
		this.textValidator = validator;
		
		return this;
	}
	
	/**
	 * This requires registerOnclickListener to have been called with a non-null ActionListener,
	 * because the new text is forwarded to it at once.
	 */
	public void setDateValue(String str) {
					
		this.text.setText(str);
		
		this.iResult.onInputConfirmed(this, this.type, str, null);
	}

    public TextWithLabel setMaxStringSize(int size) {
    	
    	this.maxStringSize = size;
    	
		return this;
	}

	/**
	 * A null size is still stored in the field but leaves the matching view's current text size
	 * unchanged.
	 */
	public void setSizes(Integer labelSize, Integer valueSize) {

		this.labelSize = labelSize;
		this.valueSize = valueSize;

		TextView label = this.label;

		if (label != null && labelSize != null) {

			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		}

		TextView text = this.text;

		if (text != null && valueSize != null) {

			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
		}
	}

}
