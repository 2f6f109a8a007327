/*
 * Builds and shows an abuse-report dialog entirely in code. The dialog has a header with a warning
 * icon, an optional quoted person name, a spinner of abuse types, and a details field limited to
 * 100 characters. The class is the spinner's own listener, so selectedItem follows the current
 * choice, and getInputText reads the details field. The caller's send listener can read both after
 * the dialog is shown, and the cancel button closes the dialog through a DismissListener.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.AppGlobals.ViewUtils;
import app.broadcast.DismissListener;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.AbuseType;

import java.util.List;

public final class ReportAbuseDialog implements AdapterView.OnItemSelectedListener {

    /**
     * Holds the spinner's current choice, and stays null until the spinner first reports a
     * selection.
     */
    public AbuseType selectedItem;
    public final BaseActivity activity;
    /**
     * A new EditText replaces this on each show, so getInputText reads the most recent dialog.
     */
    public EditText detailsInput;

    public ReportAbuseDialog(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * @return null or not empty details
     */
    public final String getInputText() {
        // Input that is only whitespace counts as empty: "   " returns null, and " spam " returns
        // "spam". The result is also null if the dialog was never shown.
        if (detailsInput != null && !AppUtils.isEmpty(detailsInput.getText().toString().trim())) {
            return detailsInput.getText().toString().trim();
        }
        return null;
    }

    /**
     * This dialog will display a list of abuse types from which the user can choose in order to
     * report an abuse about other user.
     * <p>
     * The dialog has an EditText in which the user can enter details about the abuse.
     *
     * @param list                      List of ABUSE types.
     * @param selectedItem              Default selected item, initially.
     * @param personName                Other user details.
     * @param reportAbuseDialogListener Result listener to handle the user selection.
     */
    public final void showReportAbuseDialog(
            List list,
            int selectedItem,
            String personName,
            DialogInterface.OnClickListener reportAbuseDialogListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
        // Set custom layout.
        LinearLayout spinLayout = new LinearLayout(this.activity);
        spinLayout.setOrientation(LinearLayout.VERTICAL);

        // Warning icon and header text.
        LinearLayout warningLayout = new LinearLayout(this.activity);
        // This one 20dp pixel size serves as the icon's width and height, the header's top and
        // bottom margins, and the base for the smaller margins below.
        int size = AppUtils.dpToPx(this.activity, 20);
        warningLayout.setGravity(Gravity.CENTER);
        ImageView warningIcon = new ImageView(this.activity);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(size, size);
        warningIcon.setLayoutParams(iconParam);
        warningIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_warning));

        TextView headTextView = new TextView(this.activity);
        headTextView.setText(AppUtils.getString(R.string.profile_menu_report_abuse));
        headTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerParam.leftMargin = AppUtils.dpToPx(this.activity, 7);
        // A 1dp negative top margin raises the header text slightly next to the icon.
        headerParam.topMargin = AppUtils.dpToPx(this.activity, -1);
        headTextView.setLayoutParams(headerParam);
        headTextView.setTypeface(null, Typeface.BOLD);
        warningLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        warningParams.topMargin = size;
        warningParams.bottomMargin = size;
        warningLayout.setLayoutParams(warningParams);

        warningLayout.addView(warningIcon);
        warningLayout.addView(headTextView);
        spinLayout.addView(warningLayout);

        // Selected other user details.
        if (personName != null) {
            TextView detailsTextView = new TextView(this.activity);
            // The name is read as HTML, so tags are rendered and entities decoded. Adding it to a
            // String keeps only the plain text, so "<b>Name</b>" shows as "Name" inside quotes,
            // without bold.
            detailsTextView.setText("\"" + Html.fromHtml(personName) + "\"");
            detailsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Integer division: a 20dp size gives side margins of one fifth of it, about 4dp.
            detailsParams.leftMargin = detailsParams.rightMargin = (size / 5);
            detailsParams.bottomMargin = size;
            detailsTextView.setLayoutParams(detailsParams);
            ViewUtils.applyDetailsStyle(detailsTextView);
            detailsTextView.setMaxLines(5);
            spinLayout.addView(detailsTextView);
        }

        // Abuse types.
        Spinner spin = new Spinner(this.activity);
        spin.setId(AppHelper.nextCounter());
        ArrayAdapter adapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(this);
        // selectedItem here is an index into list, unlike the field of the same name, which holds
        // the AbuseType object.
        spin.setSelection(selectedItem);
        spinLayout.addView(spin);

        // Comment details
        detailsInput = new EditText(this.activity);
        detailsInput.setId(AppHelper.nextCounter());
        detailsInput.setHint(AppUtils.getString(R.string.content_abuse_add_details));
        LinearLayout.LayoutParams detailsInputParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the base size, about 10dp, separates the details field from the spinner.
        detailsInputParam.topMargin = size / 2;
        detailsInput.setLayoutParams(detailsInputParam);
        detailsInput.setMaxLines(5);
        // The LengthFilter stops input at 100 characters, and setMaxLines(5) caps the field's
        // height.
        detailsInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        spinLayout.addView(detailsInput);

        int padding = AppUtils.dpToPx(this.activity, 18);
        spinLayout.setPadding(padding, 0, padding, 0);
        dialogBuilder.setView(spinLayout);

        // The caller's listener runs on send, and it can then read selectedItem and getInputText.
        dialogBuilder.setPositiveButton(AppUtils.getString(R.string.general_send), reportAbuseDialogListener);
        dialogBuilder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DismissListener(15));
        dialogBuilder.create().show();
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built from list, so every element of list must be an AbuseType or this
        // cast fails.
        selectedItem = (AbuseType) parent.getItemAtPosition(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
