/*
 * Shows a dialog grid of media items kept in DataCacheManager under sessionKey. When that list is
 * missing or empty, it asks for permissions instead and marks the request pending. The dialog is
 * built once and reused, and later calls only swap the adapter's items. A tap on an item hands it
 * to listener and closes the dialog. updateItemDate rewrites an item's date in both the cached
 * list and the adapter.
 */
package app.chat.image;

import app.base2.BaseGridController;
import app.base2.SessionState;
import app.broadcast.GameHelper;
import app.call.UiTask;
import app.util.ActionHandler;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DateUtils;

import android.Manifest;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.MediaItem2;
import com.mobile.eris.model.MediaItemList;

import java.util.List;

public final class LocalPhotoPicker extends BaseGridController {

    public final BaseActivity activity;
    /**
     * Built on the first successful showLocalPhotos and reused after that.
     */
    public AlertDialog dialog;
    /**
     * Picks the dialog wording and, through sessionKey, the cached list.
     */
    public final String mediaType;
    public final String sessionKey;
    /**
     * Receives the chosen item; while null, taps on items do nothing.
     */
    public GameHelper listener;
    /**
     * True after tryShowPhotos found nothing to show and asked for permissions; cleared once the
     * photos are shown.
     */
    public boolean isPending;
    public FileUploader uploader;

    public LocalPhotoPicker(BaseActivity activity, String mediaType) {
        this.dialog = null;
        this.isPending = false;
        this.activity = activity;
        // getClass() is called only for its null check: a missing account throws
        // NullPointerException and the picker is not built.
        SessionState.DEFAULT.account.getClass(); // needs a logged-in account
        this.mediaType = mediaType;
        // Fixed per mediaType, so pickers made with the same mediaType pass the same value to
        // buildSessionId.
        sessionKey = app.util3.AppUtils.buildSessionId(mediaType);
    }

    @Override
    public final void loadPage(int page) {
        // Only records the page number; no items are loaded here.
        this.page = page;
    }

    public final boolean showLocalPhotos(MediaItemList list) {
        // Null or empty input shows nothing and returns false, which tryShowPhotos uses to decide
        // to request permissions.
        if (null != list && list.getItems().size() > 0) {
            final AlertDialog dialog = this.dialog;
            if (dialog == null) {
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
                final ConstraintLayout view =
                        (ConstraintLayout) activity.getViewFromLayout(R.layout.localphoto_layout_view, null);
                final GridView gridView = view.findViewById(R.id.localmedia_grid_view);
                // Example: a 1920-pixel-high screen caps the dialog at 1344 pixels.
                final int dialogHeight = Math.round(AppUtils.getScreenSize(activity).y * 0.7F);

                view.setMaxHeight(dialogHeight);
                view.post(new UiTask(view, dialogHeight, 3));

                try {
                    final View photosNote = view.findViewById(R.id.localmedia_select_photo_wrapper);
                    final View mediaNote = view.findViewById(R.id.localmedia_select_media_wrapper);
                    // Live sharing shows the media note, whose click asks for permissions with
                    // isFeedPost false. All other types show the photo note, which asks with true.
                    final boolean socialMediaShares = "media_type_live_sharing".equals(mediaType);
                    if (socialMediaShares) {
                        photosNote.setVisibility(View.GONE);
                        mediaNote.setVisibility(View.VISIBLE);
                        final View selectMediaText = view.findViewById(
                                R.id.localmedia_socialmedia_share_text);
                        selectMediaText.setVisibility(View.VISIBLE);
                        final TextView selectMediaDesc = view.findViewById(
                                R.id.localmedia_select_media_text);
                        selectMediaDesc.setPaintFlags(
                                selectMediaDesc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        mediaNote.setOnClickListener(
                                new DialogClickListener(this, 0));
                    } else {
                        photosNote.setVisibility(View.VISIBLE);
                        mediaNote.setVisibility(View.GONE);
                        view.findViewById(R.id.localmedia_socialmedia_share_text).setVisibility(View.GONE);
                        final TextView selectPhotoDesc = view.findViewById(
                                R.id.localmedia_select_photo_text);
                        selectPhotoDesc.setPaintFlags(
                                selectPhotoDesc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        photosNote.setOnClickListener(
                                new DialogClickListener(this, 1));
                        view.findViewById(R.id.localmedia_select_media_wrapper).setVisibility(View.GONE);
                    }
                    view.findViewById(R.id.localmedia_cancel).setOnClickListener(
                            new DialogClickListener(this, 2));
                    final MediaItem2[] items;
                    final List<MediaItem2> itemList = list.getItems();
                    if (null != itemList) {
                        items = new MediaItem2[itemList.size()];
                        for (int i = 0; i < itemList.size(); ++i) {
                            items[i] = itemList.get(i);
                        }
                    } else {
                        items = null;
                    }

                    final LocalPhotoAdapter galleryAdapter = new LocalPhotoAdapter(items);
                    // Set before the grid is attached so item clicks can reach back to this
                    // picker.
                    galleryAdapter.picker = this;
                    // Two columns across 90% of the width, less a margin. With 1080 pixels: 972,
                    // halved to 486, then less dpToPx(20), e.g. 60, giving 426.
                    galleryAdapter.thumbSize = Math.round(AppUtils.getScreenSize(activity).x * 0.9F);
                    galleryAdapter.thumbSize /= 2;
                    galleryAdapter.thumbSize -= AppUtils.dpToPx(activity, 20);

                    adapter = galleryAdapter;
                    attachGrid(gridView);

                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                builder.setView(view);
                this.dialog = builder.create();
            } else {
                if (null != adapter) {
                    final List<MediaItem2> itemList = list.getItems();
                    final MediaItem2[] items;
                    if (null != itemList) {
                        items = new MediaItem2[itemList.size()];
                        for (int i = 0; i < itemList.size(); ++i) {
                            items[i] = itemList.get(i);
                        }
                    } else {
                        items = null;
                    }
                    adapter.setItems(items); // in-line refresh
                }
            }
            // Shown on every successful call, including repeats while it is already open.
            this.dialog.show();
            return true;
        } else {
            return false;
        }
    }

    public final void onPhotoSelected(int position) {
        try {
            // The position comes from a grid cell, so it indexes the same adapter the cell was
            // drawn from.
            final MediaItem2 item = (MediaItem2) adapter.getItem(position);
            if (null != listener && null != item) {
                listener.sharePhoto(item);
                final AppCompatDialog dialog = this.dialog;
                // The dialog is closed only after a listener took the item, so with no listener it
                // stays open.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void requestPermissions(final boolean isFeedPost) {
        // Always asks for CAMERA plus one media permission. READ_EXTERNAL_STORAGE is used below
        // Android 13 or for feed posts, and READ_MEDIA_VIDEO otherwise.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isFeedPost
                        ? Manifest.permission.READ_EXTERNAL_STORAGE
                        : Manifest.permission.READ_MEDIA_VIDEO};

        ActionHandler requestMediaCallback =
                new ActionHandler(5, this, isFeedPost);
        activity.requestPermission(permissions, requestMediaCallback);
    }

    /**
     * time counts days, turned into a timestamp by DateUtils.timestampAfterDays. Every item whose
     * id equals uId is updated, duplicates included. A null uId throws once a non-empty list is
     * found.
     */
    public final void updateItemDate(int time, Long uId) {
        DataCacheManager cache = DataCacheManager.getInstance();
        String sessionKey = this.sessionKey;
        MediaItemList list = cache.getGiphyList(sessionKey);
        if (null != list) {
            if (null != list.getItems() && list.getItems().size() > 0) {
                Long timeMillis = DateUtils.timestampAfterDays(time).getTime();
                List<MediaItem2> mediaList = list.getItems();
                for (MediaItem2 item : mediaList) {
                    if (uId.equals(item.getId())) {
                        item.setDate(timeMillis);
                    }
                }
                // The cached list is saved back under the same key so the new dates persist, and
                // then the adapter's items are updated too.
                DataCacheManager.getInstance().savePayload(sessionKey, list);
                if (null != adapter) {
                    for (int j = 0; j < adapter.getCount(); ++j) {
                        final MediaItem2 item = (MediaItem2) adapter.getItem(j);
                        if (uId.equals(item.getId())) {
                            item.setDate(timeMillis);
                        }
                    }
                }
            }
        }
    }

    /**
     * The first attempt goes to the cache; only when that shows nothing are permissions requested,
     * with isPending left true.
     */
    public final void tryShowPhotos(boolean isFeedPost) {
        try {
            if (!showLocalPhotos(DataCacheManager.getInstance().getGiphyList(sessionKey))) {
                isPending = true;
                requestPermissions(isFeedPost);
                return;
            }
            isPending = false;
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
