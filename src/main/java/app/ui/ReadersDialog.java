/*
 * Shows the readers of a group chat message in a dialog containing a grid, using PeopleGridAdapter
 * in reader mode (viewType 0). The single shared instance keeps the latest adapter and dialog, and
 * each call replaces both.
 */
package app.ui;

import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.ChatMessage2;
import app.util.AppUtils;
import app.util.CallbackTask;

import java.util.ArrayList;

public final class ReadersDialog
{

    public static final ReadersDialog instance = new ReadersDialog();
    public PeopleGridAdapter adapter;
    public AlertDialog       dialog;

    
    public final void showReaders(final BaseActivity baseActivity, final ArrayList list) {
        // A null or empty list opens no dialog.
        if (list != null && list.size() > 0) {
            final View inflate = baseActivity.getLayoutInflater().inflate(R.layout.group_chat_reader_grid_view, null);
            final GridView gridView = (GridView)inflate.findViewById(R.id.group_chat_readers_grid_view);
            final ChatMessage2[] array = new ChatMessage2[list.size()];
            int n = 0;
            // Newest readers first
            for (int n2 = list.size() - 1; n2 >= 0; --n2, ++n) {
                array[n] = (ChatMessage2) list.get(n2);
            }
            final Object payload = CallbackTask.getInstance().payload;
            gridView.setAdapter(this.adapter = new PeopleGridAdapter(array, 0));
            gridView.setOnItemClickListener(new ItemClickHandler(this, baseActivity, 2));
            final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, R.style.RoundedDialog).setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(2)).setView(inflate);
            this.dialog = builder.create();
            // The dialog is built anyway but shown only while the activity is not finishing.
            if (!baseActivity.isFinishing()) {
                this.dialog.show();
            }
        }
    }
}
