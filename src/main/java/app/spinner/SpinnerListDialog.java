/*
 * Builds an AlertDialog with a search field above a ListView, using the spinner's title and, if
 * set, its positive button. Each keystroke filters the adapter. itemListener must hold a
 * SearchableSpinner before onCreateDialog runs, or the cast fails. onShown reads listView, so it
 * only works after onCreateDialog.
 */
package app.spinner;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.ItemClickListener;
import app.ui.ShowHandler;

import com.mobile.eris.custom.spinner.SearchableSpinner;

import java.util.ArrayList;

/**
 * The choices of a SearchableSpinner in a dialog: typing in the search field narrows the list, a
 * tap picks an entry for the spinner (ItemClickListener's default kind) and closes the dialog.
 */
public class SpinnerListDialog extends DialogFragment {
    /** The SearchableSpinner that opened the dialog. */
    public Object itemListener;
    public ArrayAdapter listAdapter;
    public ListView listView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SearchableSpinner spinner = (SearchableSpinner) this.itemListener;
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(requireContext());
        this.listView = new ListView(requireContext());
        // The adapter gets its own copy of the items, so changes to the adapter's list leave
        // spinner.items as they are.
        this.listAdapter = new ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, new ArrayList(spinner.items));
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(new ItemClickListener(this, 9));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // ArrayAdapter filters off the UI thread and refreshes the list when it is done;
                // clearing the text brings back every item.
                listAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        layout.addView(search);
        layout.addView(this.listView);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(spinner.title).setView(layout);
        if (spinner.positiveButton != null) {
            // With a null listener, the button only dismisses the dialog.
            builder.setPositiveButton(spinner.positiveButton, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ShowHandler(this, 6));
        return dialog;
    }

    /** The list opens at the spinner's current choice. */
    public final void onShown() {
        // The position comes from the spinner itself, not from the current filter text.
        this.listView.setSelection(((SearchableSpinner) this.itemListener).getSelectedItemPosition());
    }
}
