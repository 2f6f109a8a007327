/*
 * Binds ChatMessage2 people entries to grid rows, showing name, age subtitle, location and a
 * circular avatar, with accept, reject and profile actions. Rows are inflated once and reused
 * through a GridItemHolder tag. The buttons, the name area and the image forward taps to a
 * UserActionClickListener, which carries the adapter, the person and an action code. Errors during
 * binding are reported, and the row is returned as it is.
 */
package app.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage2;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;

public final class PeopleGridAdapter extends BaseItemAdapter {
    /**
     * loader supplies the list type checked during binding. restricted, together with list type
     * "J", hides the accept and reject buttons.
     */
    public PeopleListPanel loader;
    public LiveVideoBroadcastActivity activity;
    public boolean restricted;

    public PeopleGridAdapter(Object[] items){
        super(items);
    }

    /**
     * Routes every item update through applyItems with the given append flag.
     */
    @Override
    public void setItems(Object[] grigItems, boolean append) {
        applyItems(grigItems, append, true);
    }

    @Override
    public View getView(int index, View row, ViewGroup parent) {
        try {
            GridItemHolder holder = null;
            if (row == null) {
                row = inflater.inflate(R.layout.broadcast_people_grid_item, null);
                holder = new GridItemHolder();
                holder.name = (TextView) row.findViewById(R.id.broadcast_profile_name);
                ViewHelper.applyTextFix(holder.name);
                holder.location = (TextView) row.findViewById(R.id.broadcast_profile_location);
                holder.image = (ImageView) row.findViewById(R.id.broadcast_profile_image);
                holder.acceptButton = (Button) row.findViewById(R.id.broadcast_general_accept);
                holder.rejectButton = (Button) row.findViewById(R.id.broadcast_general_reject);
                row.setTag(holder);
            } else {
                holder = (GridItemHolder) row.getTag();
            }
            // Items that are not ChatMessage2 leave the row as it was last bound.
            if (getItem(index) instanceof ChatMessage2) {
                ChatMessage2 p = (ChatMessage2) getItem(index);
                holder.name.setText(AppUtils.ellipsize(15, p.getName(), true));
                String age = null;
                // The subtitle, when set, is appended after a comma; for example, "Ann" with
                // subtitle "27" shows "Ann, 27".
                if (p.getSubtitle() != null) {
                    age = p.getSubtitle();
                    holder.name.setText(holder.name.getText() + ", " + age);
                }
                // Location appears only when both city and region are non-blank, with the city cut
                // to 15 characters; otherwise it is hidden.
                if (!(AppUtils.isBlank(p.getCity()) || AppUtils.isBlank(p.getRegion()))) {
                    holder.location.setVisibility(View.VISIBLE);
                    holder.location.setText(AppUtils.ellipsize(15, p.getCity(),true) + ", " + p.getRegion());
                } else {
                    holder.location.setVisibility(View.GONE);
                }
                // The avatar URL carries the file, avatar, person and sex values plus small and
                // circle flags, and the image is loaded in the circle style.
                String imageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + p.getFileId() + "&avatarId=" + p.getAvatarId() + "&personId=" + p.getPersonId() + "&sex="+p.getSex() +"&smallImage=true&circle=true";
                ((ImageLoader) MainActivity.instance.imageLoader).load(imageUrl, holder.image, "circle");

                // In a restricted "J" list, the buttons are hidden and the method returns before
                // any listener is attached, including the profile listener.
                if("J".equals(loader.listType) && restricted){
                    holder.rejectButton.setVisibility(View.GONE);
                    holder.acceptButton.setVisibility(View.GONE);
                    return row;
                }else{
                    // Action codes: 0 for reject, 1 for accept, and 2 for opening the profile from
                    // the name's parent or the image.
                    holder.rejectButton.setOnClickListener(new UserActionClickListener(this, p, 0));
                    holder.acceptButton.setOnClickListener(new UserActionClickListener(this, p, 1));
                }

                UserActionClickListener profileClickListener = new UserActionClickListener(this, p, 2);
                ((View) holder.name.getParent()).setOnClickListener(profileClickListener);
                ((View) holder.image).setOnClickListener(profileClickListener);
            }
            return row;
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return row;
    }
}
