package app.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.social.SocialNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.base2.AsyncCallback;
import app.storage.ImageLoader;
import app.ui.ItemClickDispatcher;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.base2.PrefsManager;

/**
 * The announcement and people-list helpers of the broadcast screen (statics), and one callback
 * object whose kind says whose result it carries: 2 the start button's permission request, 3 a
 * guest's audio level (pulse), 4 a list preview's conference session, 5 the photo for sharing the
 * stream, 6 the WebRTC publish status, 7 the audio-only switch of the publisher, 8 the blurred
 * background of a stream that is loading, 9 a watched WebRTC stream's connection.
 */
public final class BroadcastAnnouncement implements PickerCallback, BitmapCallback, AsyncCallback {
    /** The helper the people lists are built with. */
    public static final BroadcastAnnouncement instance = new BroadcastAnnouncement(null, null, 0);

    public final Object target;
    public final Object extra;
    public final int kind;
    /** The adapter of the last people list this helper built. */
    public Object owner;

    public BroadcastAnnouncement(Object target, Object extra, int kind) {
        this.target = target;
        this.extra = extra;
        this.kind = kind;
    }

    /** Permission granted (kind 2): the server is asked whether this user may broadcast (104). */
    @Override
    public final void openPicker() {
        if (kind == 2) {
            BroadcastListFragment fragment = ((BroadcastButtonListener) target).fragment;
            ImageLoader.getInstance().execute(fragment, 104, true);
        }
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        try {
            if (kind == 5) {
                // The stream's photo arrived: it is shared with the text.
                BroadcastPanel panel = (BroadcastPanel) target;
                panel.activity.showPopupProgressSpinner(Boolean.FALSE, false);
                File file = new File(panel.activity.getCacheDir(), "live_share.jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                SocialNetwork.getInstance().shareContent(panel.activity, null, "android.intent.extra.STREAM", file.getPath() + "|" + extra, "image/*");
            } else if (kind == 8) {
                ((ImageView) extra).setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onSuccesfull(Object... results) {
        try {
            switch (kind) {
                case 3:
                    ((BroadcastJoinerManager) target).activity.runOnUiThread(new DeferredAction2(this, 2, null, false));
                    return;
                case 4:
                    ((ViewerStreamManager) target).activity.runOnUiThread(new BroadcastTaskRunnable(this, 4));
                    return;
                case 6:
                    ((LiveBroadcaster) target).activity.runOnUiThread(new BroadcastTaskRunnable(this, 14));
                    return;
                case 7:
                    if (extra != null) {
                        ((AsyncCallback) extra).onSuccesfull(results);
                    }
                    return;
                case 9:
                    ((LiveStreamPlayer) target).activity.runOnUiThread(new BroadcastTaskRunnable(this, 16));
                    return;
                default:
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onFailed(Object... results) {
        if (kind == 3) {
            ((BroadcastJoinerManager) target).activity.runOnUiThread(new DeferredAction2(this, 2, null, true));
        } else if (kind == 7 && extra != null) {
            ((AsyncCallback) extra).onFailed(results);
        }
    }

    /**
     * A people list as the server sends it: a JSON array of persons (id, name, sex, age, city,
     * fileId, avatarId, diamondCount). Empty or unreadable text gives an empty list.
     */
    public static ArrayList<ChatMessage2> parseViewers(String text) {
        ArrayList<ChatMessage2> list = new ArrayList<>();
        if (AppUtils.isEmpty(text)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ChatMessage2 person = new ChatMessage2();
                person.setId(json.optLong("id"));
                person.setProfileId(json.optLong("id"));
                person.setSenderId(json.optLong("id"));
                // the person's card reads the id, photo and avatar under these names
                person.setBookingId(json.optLong("id"));
                person.setName(json.optString("name", null));
                person.setSex(json.optString("sex", null));
                person.setAge(json.optString("age", null));
                person.setCity(json.optString("city", null));
                if (json.has("fileId")) {
                    person.setFileId(json.getLong("fileId"));
                    person.setParentId(json.getLong("fileId"));
                }
                if (json.has("avatarId")) {
                    person.setAvatarId(json.getLong("avatarId"));
                    person.setOwnerId(json.getLong("avatarId"));
                }
                if (json.has("diamondCount")) {
                    person.setDiamonds(json.getLong("diamondCount"));
                }
                list.add(person);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
        return list;
    }

    /** The grid of the given persons under a title; a tap opens the person's card. */
    public final View createViewersView(LiveVideoBroadcastActivity activity, ArrayList participants, BroadcastPanel panel, String title) {
        if (participants == null || participants.isEmpty()) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.broadcast_people_grid_view, null);
        ((TextView) view.findViewById(R.id.broadcast_people_grid_title)).setText(title);
        GridView grid = view.findViewById(R.id.broadcast_people_grid_view);
        // the viewers grid (view type 1), which the grid's click dispatcher reads
        app.ui.PeopleGridAdapter adapter = new app.ui.PeopleGridAdapter(participants.toArray(), 1);
        BroadcastAnnouncement helper = new BroadcastAnnouncement(panel, activity, 0);
        helper.owner = adapter;
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new ItemClickDispatcher(helper, 1, panel, activity));
        return view;
    }

    /** The announcement as it travels in <an_data> and is saved: text, background colour, text colour, tab-separated. */
    public static String buildAnnouncement(ContactEntry data) {
        return data.label + "\t" + data.imageUrl + "\t" + data.subtitle;
    }

    public static ContactEntry parseAnnouncement(String text) {
        String[] parts = text.split("\t", -1);
        ContactEntry entry = new ContactEntry();
        entry.label = parts[0];
        entry.imageUrl = parts.length > 1 ? parts[1] : null;
        entry.subtitle = parts.length > 2 ? parts[2] : null;
        return entry;
    }

    /** Keeps the announcement in the saved list (newest first, no repeats, "|"-separated as the editor reads it). */
    public static void saveAnnouncement(ContactEntry data) {
        PrefsManager prefs = PrefsManager.getInstance();
        String item = buildAnnouncement(data);
        String saved = removeAnnouncement(prefs.getString("LIVE_ANNOUNCEMENT"), item);
        prefs.prefs.putString("LIVE_ANNOUNCEMENT", AppUtils.isEmpty(saved) ? item : item + "|" + saved);
    }

    /** The saved list without the given announcement. */
    public static String removeAnnouncement(String saved, String item) {
        if (AppUtils.isEmpty(saved)) {
            return saved;
        }
        StringBuilder kept = new StringBuilder();
        for (String line : saved.split("\\|")) {
            if (!line.equals(item)) {
                if (kept.length() > 0) {
                    kept.append("|");
                }
                kept.append(line);
            }
        }
        return kept.toString();
    }
}
