/*
 * Lists saved word-game questions for a broadcast, one row per key of the given map in its
 * insertion order, and lets the host delete or pick one. The constructor passes the map's keys to
 * the base adapter, and getView reads each key's prefix to choose how its row is drawn, looking up
 * the map value only for photo puzzles. Delete-icon and row clicks are handed to listener objects
 * along with the item key and an action code. confirmDelete builds the confirmation dialog whose
 * OK button passes the item to a dialog handler with code 5.
 */
package app.broadcast.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.call.ClickDispatcher;
import app.storage.ImageLoader;
import app.ui.ClickActionListener;
import app.ui.DialogClickHandler;
import app.util.AppGlobals;
import app.util.CrashReporter;
import app.util.AppUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.profile.DialogDismissListener;

import java.io.File;
import java.util.LinkedHashMap;

public final class ArchiveAdapter extends BaseItemAdapter {
    /**
     * Keys are the row texts, possibly prefixed with "1&" or "2&"; for photo puzzles the value is
     * the image reference given to the file cache.
     */
    public final LinkedHashMap questions;
    public final LiveVideoBroadcastActivity activity;
    /**
     * Built from the signed-in user's id, so each account gets its own prefix.
     */
    public final String archivePrefix;
    public final AppCompatEditText questionField;
    public final AppCompatEditText answerField;
    public final WordGameController game;
    public AlertDialog dialog;

    public ArchiveAdapter(LiveVideoBroadcastActivity activity, WordGameController game, AppCompatEditText questionField, AppCompatEditText answerField, LinkedHashMap questions) {
        super(questions.keySet().toArray());
        this.questions = questions;
        this.activity = activity;
        this.questionField = questionField;
        this.answerField = answerField;
        this.game = game;
        // Reads the account from SessionState.DEFAULT at construction, so a signed-in account must
        // exist before the adapter is created.
        archivePrefix = "BROADCAST_WORDGAME_QUESTIONS_" + SessionState.DEFAULT.account.getUserId();
    }

    /**
     * Static and takes the adapter explicitly; any failure while building or showing the dialog is
     * reported instead of thrown.
     */
    public static void confirmDelete(ArchiveAdapter adapter, String item) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity, R.style.RoundedDialog);
            builder.setTitle(AppUtils.getString(R.string.general_confirmation));
            builder.setMessage(AppUtils.getString(R.string.broadcast_wordgame_delete_question));
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay) + "   ", new DialogClickHandler(adapter, item, 5));
            builder.setNegativeButton(AppUtils.getString(R.string.general_cancel) + "   ", new DialogDismissListener(7));
            builder.create().show();
        }
        catch(Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void setItems(Object[] items, boolean notifyDataSetChanged) {
        // Delegates to the base class's applyItems, always passing true as its third argument.
        applyItems(items, notifyDataSetChanged, true);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            ArchiveViewHolder holder;
            if(view == null) {
                view = inflater.inflate(R.layout.broadcast_wordgame_archive_item, null);
                holder = new ArchiveViewHolder();
                holder.deleteIcon =  view.findViewById(R.id.broadcast_wordgame_archive_deleteicon);
                holder.label =  view.findViewById(R.id.broadcast_wordgame_archive_textview);
                holder.photo =  view.findViewById(R.id.broadcast_wordgame_archive_photo);
                view.setTag(holder);
            }
            else {
                holder = (ArchiveViewHolder)view.getTag();
            }

            String itemText = (String)getItem(position);
            // Hidden first because a recycled row may still be showing an earlier item's photo;
            // only a photo puzzle whose image file exists turns it back on.
            holder.photo.setVisibility(View.GONE);
            String item_txt;
            // "1&" marks an emoji puzzle, "2&" a photo puzzle
            if(itemText.startsWith("1&")) {
                item_txt = itemText.substring(2);
                holder.label.setTag("emojipuzzle");
            }
            else if(itemText.startsWith("2&")) {
                item_txt = itemText.substring(2);
                holder.label.setTag("photopuzzle");
                String fp = (String)questions.get(itemText);
                File file_path = game.gameMode.fileCache.getImageFile(fp);
                if(file_path.exists()) {
                    // The image file's name without its extension is removed from the shown text,
                    // e.g. key "2&guess abc123" with file "abc123.jpg" is shown as "guess ".
                    int end_index = file_path.getName().indexOf(".");
                    String nm = file_path.getName().substring(0, end_index);
                    item_txt = item_txt.replace(nm, "");
                    String bm_path = file_path.getAbsolutePath();
                    // Images load through the current activity, which must be a MainActivity for
                    // this cast to work.
                    MainActivity mainActivity = (MainActivity)AppGlobals.getInstance().currentActivity;
                    ((ImageLoader)mainActivity.services.imageLoader).loadImage(bm_path, holder.photo, "loadAsBitmap");
                    holder.photo.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.label.setTag(null);
                item_txt = itemText;
            }

            holder.label.setText(item_txt);
            // Listeners are rebuilt on every bind so that a recycled row acts on its current
            // item's key.
            holder.deleteIcon.setOnClickListener(new ClickDispatcher(this, itemText, 26));

            ((View)holder.label.getParent()).setOnClickListener(new ClickActionListener(this, itemText, holder, item_txt, 9));
        }
        catch(Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        return view;
    }
}
