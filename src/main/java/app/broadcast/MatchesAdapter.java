/*
 * Shows the user's matches as grid rows and handles what a tap on a row leads to: confirming and
 * removing a match, opening a photo full screen, and building the Booking that other screens read.
 * getView binds each row to a MatchEntry and wires four MatchRowClickListener instances, which
 * call back into the static helpers here. Removal keeps the adapter's items, the cached match
 * image file and the cached match list in step. The PERSON entry in the AppContainer map carries a
 * Booking to the profile and photo screens.
 */
package app.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.call.CacheFileManager;
import app.util.AppGlobals.AppContainer;
import app.util.AppHelper;
import app.util.DataCacheManager;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.ViewHelper;
import app.storage.ImageLoader;
import app.base2.BaseItemAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.activity.PhotoActivity;
import androidx.core.widget.NestedScrollView;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.MatchEntry;
import com.mobile.eris.model.MatchList;
import com.mobile.eris.model.ProfilePhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class MatchesAdapter extends BaseItemAdapter {
    /**
     * Every helper below reads this field; if it is null, they throw.
     */
    public MatchesActivity activity;

    public MatchesAdapter(Object[] array) {
        super(array);
    }

    /**
     * Shows a warning dialog whose OK button carries the adapter and the entry with mode 3, while
     * Later only dismisses. Nothing is shown once the activity is finishing.
     */
    public static void showDeleteConfirm(MatchesAdapter matchesAdapter, MatchEntry matchEntry) {
        Activity activity = matchesAdapter.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
        builder.setTitle(UiUtils.getString(R.string.general_warning));
        builder.setMessage(UiUtils.getString(R.string.nextmatch_ask_delete));
        builder.setPositiveButton(UiUtils.getString(R.string.general_okay), new DialogConfirmClickListener(matchesAdapter, matchEntry, 3)).setNegativeButton(UiUtils.getString(R.string.general_later), new DismissListener(11));
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Keeps only the MatchEntry items whose id differs; items with ids 1, 2 and 3 and a removed id
     * of 2 leave 1 and 3. Items of other types are dropped too.
     */
    public static void removeMatch(MatchesAdapter matchesAdapter, MatchEntry matchEntry) {
        try {
            Object[] objectArray = matchesAdapter.items;
            ArrayList arrayList = new ArrayList();
            for (Object obj : objectArray) {
                if (obj instanceof MatchEntry && !((MatchEntry) obj).getId().equals(matchEntry.getId())) {
                    arrayList.add(obj);
                }
            }
            Object[] array = new Object[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                array[i] = arrayList.get(i);
            }
            matchesAdapter.setItems(array);
            // After the list is updated, the cached image for the match is deleted and the entry
            // is removed from the cached list. That list is saved only when it held entries.
            CacheFileManager.deleteFile(NextMatchController.getNextmatchImageFile(matchEntry.getId()));
            DataCacheManager cache = DataCacheManager.getInstance();
            MatchList matchList = cache.getMatches();
            if (matchList != null && matchList.getEntries() != null && matchList.getEntries().size() > 0) {
                Iterator it = matchList.getEntries().iterator();
                while (it.hasNext()) {
                    if (((MatchEntry) it.next()).getId().equals(matchEntry.getId())) {
                        it.remove();
                    }
                }
                DataCacheManager.getInstance().saveMatches(matchList);
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Opens the photo screen with the match's own id as currentPhoto. The PERSON Booking, built
     * with a photo, holds one ProfilePhoto with that id, so the screen can find it.
     */
    public static void openPhotoFullscreen(MatchesAdapter matchesAdapter, MatchEntry matchEntry) {
        BaseActivity baseActivity = matchesAdapter.activity;
        Intent intent = new Intent(baseActivity, PhotoActivity.class);
        intent.putExtra("actionType", "ACTION_SHOW_PHOTOS_FULLSCREEN");
        intent.putExtra("currentPhoto", matchEntry.getId());
        intent.putExtra("nextmatchScreenshot", "true");
        ((HashMap) AppContainer.getInstance().owner).put("PERSON", buildPerson(matchEntry, true));
        baseActivity.startActivity(intent);
    }

    /**
     * Copies the match fields into a new Booking, and the gender value goes into setUrl. Age is
     * set only when it is numeric: "27" gives 27, while an empty or text value leaves it unset.
     * With withPhoto, a single ProfilePhoto(0) carrying the match id is attached.
     */
    public static Booking buildPerson(MatchEntry matchEntry, boolean withPhoto) {
        Booking person = new Booking();
        person.setBookingId(matchEntry.getBookingId());
        person.setParentId(matchEntry.getParentId());
        person.setUrl(matchEntry.getGender());
        person.setName(matchEntry.getName());
        if (UiUtils.isNumber(matchEntry.getAge())) {
            person.setAge(Integer.parseInt(matchEntry.getAge()));
        }
        person.setSubtitle(matchEntry.getSubtitle());
        person.setRegion(matchEntry.getRegion());
        if (withPhoto) {
            ProfilePhoto photo = new ProfilePhoto(0);
            photo.setId(matchEntry.getId());
            person.setChildren(new ProfilePhoto[]{photo});
        }
        return person;
    }

    @Override
    public final void setItems(Object[] array, boolean forceRefresh) {
        // Always passes true as the third flag of updateItems.
        updateItems(array, forceRefresh, true);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MatchRowViews holder;
        try {
            // A new row is inflated and its views are looked up only once; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.matches_grid_item, null);
                holder = new MatchRowViews();
                holder.rowImage = (ImageView) convertView.findViewById(R.id.matches_row_image);
                holder.personImage = (ImageView) convertView.findViewById(R.id.matches_row_person_image);
                holder.flagImage = (ImageView) convertView.findViewById(R.id.matches_row_person_flag);
                holder.nameText = (TextView) convertView.findViewById(R.id.matches_row_person_name);
                ViewHelper.applyTextFix(holder.nameText);
                holder.locationText = (TextView) convertView.findViewById(R.id.matches_row_person_location);
                holder.starsLayout = (LinearLayout) convertView.findViewById(R.id.nextmatch_choice_stars_layout);
                NestedScrollView customNestedScrollView = (NestedScrollView) convertView.findViewById(R.id.nextmatch_tags_scroll);
                holder.dateText = (TextView) convertView.findViewById(R.id.matches_row_date);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.matches_row_delete);
                holder.messageIcon = (ImageView) convertView.findViewById(R.id.matches_msg_icon);
                holder.personLayout = (LinearLayout) convertView.findViewById(R.id.matches_row_personlayout);
                convertView.setTag(holder);
            } else {
                holder = (MatchRowViews) convertView.getTag();
            }
            final MatchEntry matchEntry = (MatchEntry) getItem(position);
            ImageView image = holder.rowImage;
            Long id = matchEntry.getId();
            try {
                File nextmatchImageFile = NextMatchController.getNextmatchImageFile(id);
                if (nextmatchImageFile.exists()) {
                    ((ImageLoader) MainActivity.loaderHolder.loader).load(nextmatchImageFile.getAbsolutePath(), image, "loadAsBitmap");
                } else {
                    // Clearing the bitmap keeps a recycled row from showing the previous match's
                    // image when this match has no cached file.
                    image.setImageBitmap(null);
                }
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
            // Age is parsed only when numeric; a blank or non-numeric value is left out.
            holder.nameText.setText(UiUtils.buildDisplayName(matchEntry.getName(), UiUtils.isNumber(matchEntry.getAge()) ? Integer.valueOf(Integer.parseInt(matchEntry.getAge())) : null, matchEntry.getDescription()));
            // Shown as region, a comma, then subtitle; region DE and subtitle Berlin give "DE,
            // Berlin".
            holder.locationText.setText(matchEntry.getRegion() + ", " + matchEntry.getSubtitle());

            String storedBaseUrl = AppHelper.getStoredBaseUrl();
            // For parentId 5, id 9 and gender F, the URL is the stored base followed by
            // /image?fileId=5&personId=9&sex=F&smallImage=true&circle=true.
            StringBuilder url = new StringBuilder().append(storedBaseUrl).append("/image").append("?fileId=").append(matchEntry.getParentId()).append("&personId=").append(matchEntry.getId()).append("&sex=").append(matchEntry.getGender()).append("&smallImage=true&circle=true");
            ((ImageLoader) MainActivity.loaderHolder.loader).load(url.toString(), holder.personImage, "circle");

            UiUtils.loadFlag(holder.flagImage, matchEntry.getRegion(), false);
            // Stars left over from a recycled row are removed, and this method adds none back.
            holder.starsLayout.removeAllViews();
            holder.dateText.setText(DateUtils.timeAgo(matchEntry.getTimestamp()));
            // New listeners are set each time because a recycled row may now show a different
            // entry.
            holder.messageIcon.setOnClickListener(new MatchRowClickListener(this, matchEntry, 0));
            holder.personLayout.setOnClickListener(new MatchRowClickListener(this, matchEntry, 1));
            holder.deleteIcon.setOnClickListener(new MatchRowClickListener(this, matchEntry, 2));
            holder.rowImage.setOnClickListener(new MatchRowClickListener(this, matchEntry, 3));
        } catch (Throwable e2) {
            ErrorReporter.instance.reportSafely(e2, true);
        }
        return convertView;
    }
}
