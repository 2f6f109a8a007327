/*
 * Handles taps on one grid cell of the local photo picker. Mode 0 selects the item at the bound
 * position through the picker. Any other mode deletes that item from the stored list for the
 * picker's mediaType and sessionKey. The adapter then shows the array that the delete returns.
 */
package app.chat.image;

import app.util.CrashReporter;
import app.util3.AppUtils;

import android.view.View;

import com.mobile.eris.model.MediaItem2;

import java.util.ArrayList;

public final class ItemClickListener implements View.OnClickListener {

    public final LocalPhotoAdapter adapter;
    /**
     * Position captured when the cell was bound; getView creates fresh listeners on each bind so
     * recycled cells get the current one.
     */
    public final int position;
    public final int mode;

    public ItemClickListener(LocalPhotoAdapter adapter, int i, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                adapter.picker.onPhotoSelected(position);
                break;
            default:
                LocalPhotoPicker owner = adapter.picker;
                int items = position;
                try {
                    // Goes through the picker's adapter, which showLocalPhotos sets to this same
                    // LocalPhotoAdapter.
                    final MediaItem2 selectedItem = (MediaItem2) owner.adapter.getItem(items);
                    final Long selectedItemId = selectedItem.getId();
                    ArrayList<Long> selectedItems = new ArrayList<>();
                    // Exactly one id is deleted per tap.
                    selectedItems.add(selectedItemId);
                    MediaItem2[] result = AppUtils.deleteMediaItems(
                            owner.mediaType, owner.sessionKey, selectedItems);
                    // The grid is refreshed from the returned array rather than by removing the
                    // item locally.
                    owner.adapter.setItems(result);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}
