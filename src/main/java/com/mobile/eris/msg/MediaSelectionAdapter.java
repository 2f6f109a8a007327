/*
 * Grid adapter for choosing a recorded media file. Each item is a file path string. getView reuses
 * row views through a ViewHolder, puts a preview built by MediaViewHolder into the row, and stores
 * the File on the row's select button. When the button is clicked, the matching .3gp path and the
 * numeric id from the file name are passed to MediaSelectionActivity.doSelection. Any failure
 * while binding a row is passed to ExceptionHandler, and the row view is still returned.
 */
package com.mobile.eris.msg;

import app.call.MediaViewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.ExceptionHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaSelectionAdapter extends ListAdapter {

    Map<Integer, View> mediaViewMap = new HashMap<Integer, View>();
    Map<Integer, Button> actionButtonMap = new HashMap<Integer, Button>();
    /**
     * One preview builder shared by all rows of this adapter.
     */
    MediaViewHolder mediaViewer = new MediaViewHolder();
    MediaSelectionActivity mediaSelectionActivity;

    public MediaSelectionAdapter(MainActivity activity, Object[] objects, MediaSelectionActivity mediaSelectionActivity) {
        super(activity, objects);
        this.mediaSelectionActivity = mediaSelectionActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        try {
            // Inflate a new row only when there is no recycled view, and reuse the holder tag
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.media_selection_grid_item, null);
                holder = new ViewHolder();
                holder.mediaLayout = (RelativeLayout) convertView
                        .findViewById(R.id.media_selection_preview_layout);
                holder.button = (AppCompatButton) convertView
                        .findViewById(R.id.media_selection_select_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows still hold the previous item's preview and listener, so clear them
            // before binding this position.
            holder.mediaLayout.removeAllViews();
            holder.button.setTag(null);
            holder.button.setOnClickListener(null);
            View view = null;
            String mediaUrl = (String) getItem(position);
            File file = new File(mediaUrl);
            // If the file is missing, the row stays empty and its button does nothing.
            if (file.exists()) {
                String name = file.getName();
                // The id is the file name up to the first dot, e.g. "1234.jpeg" gives 1234; a name
                // that is not numeric makes parseLong throw, and the catch below handles it.
                String id = name;
                if (name.indexOf(".") != -1) {
                    id = name.substring(0, name.indexOf("."));
                }
                view = mediaViewer.createCameraView(UserData.getInstance().getUser().getId(), Long.parseLong(id), null);

                holder.mediaLayout.addView(view);
                // The File rides on the button's tag so the shared listener can read which file
                // was clicked.
                holder.button.setTag(file);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = (File) view.getTag();
                        String path = file.getPath();
                        String name = file.getName();
                        String id = name.substring(0, name.indexOf("."));
                        // Only a trailing ".jpeg" is swapped, e.g. "/m/1234.jpeg" becomes
                        // "/m/1234.3gp"; other paths pass through unchanged.
                        String filePath = path.replaceAll("\\.jpeg$", ".3gp");
                        mediaSelectionActivity.doSelection(filePath, id);
                    }
                });
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }

        return convertView;
    }

    static class ViewHolder {
        AppCompatButton button;
        RelativeLayout mediaLayout;
    }
}
