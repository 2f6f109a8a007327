/*
 * Routes grid item clicks by kind, and the three untyped fields hold different types in each
 * branch. Kind 0 treats host as an EmoticonPanel, owner as an array of drawable names and extra as
 * a list whose first element is an ImageView. Every other kind treats host as a
 * BroadcastAnnouncement whose owner is a PeopleGridAdapter, owner as an optional BroadcastPanel
 * and extra as the activity. A ChatMessage2 item opens in the panel, or, with no panel,
 * ProfileActivity starts with the profile id while a converted entry goes under PERSON in
 * CallbackTask's owner map. Both branches report any throwable.
 */
package app.ui;

import app.broadcast.BroadcastAnnouncement;
import app.broadcast.BroadcastPanel;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.ChatMessage2;

import java.util.ArrayList;
import java.util.HashMap;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

    /**
     * 0 selects the emoticon branch; any other value selects the profile branch.
     */
    public final int kind;

    public final Object host;
    public final Object owner;
    public final Object extra;

    public ItemClickDispatcher(Object host, int kind, Object owner, Object extra) {
        this.kind = kind;
        this.host = host;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            default:
                BaseActivity activity = (BaseActivity)this.extra;
                BroadcastAnnouncement self = (BroadcastAnnouncement)this.host;
                try {
                    // The bounds and type checks make clicks out of range or on non-ChatMessage2
                    // items do nothing.
                    if (position >= 0 && position < ((PeopleGridAdapter)self.owner).getCount() && ((PeopleGridAdapter)self.owner).getItem(position) instanceof ChatMessage2) {
                        ChatMessage2 message = (ChatMessage2)((PeopleGridAdapter)self.owner).getItem(position);
                        BroadcastPanel panel = (BroadcastPanel)this.owner;
                        if (panel != null) {
                            panel.showProfileView(message);
                        } else {
                            Intent profileIntent = new Intent(activity.getApplicationContext(), ProfileActivity.class);
                            profileIntent.putExtra("PROFILE_ID", message.getProfileId());
                            // The stream info is put into CallbackTask's shared map before
                            // startActivity is called.
                            HashMap bundle = (HashMap)CallbackTask.getInstance().owner;
                            bundle.put("PERSON", BroadcastPanel.convertToStreamInfo(message));
                            activity.startActivity(profileIntent);
                        }
                    }
                    return;
                }
                catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 0:
                EmoticonPanel panel = (EmoticonPanel)this.host;
                try {
                    String[] drawableIds = (String[])this.owner;
                    // A null array or a position past its end skips the insert but still shows the
                    // image view.
                    if (drawableIds != null && position < drawableIds.length) {
                        String drawableName = drawableIds[position];
                        // Example: a name containing /stickers/grp1/ goes to insertEmoticon, and
                        // any other name, including null, goes to onEmoticonSelected.
                        boolean isSicker = drawableName != null && drawableName.contains("/stickers/grp1/");
                        if (isSicker) {
                            EmoticonPanel.insertEmoticon(panel, drawableName);
                        } else {
                            EmoticonPanel.onEmoticonSelected(panel, drawableName);
                        }
                    }
                    ((ImageView)((ArrayList)this.extra).get(0)).setVisibility(View.VISIBLE);
                }
                catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}
