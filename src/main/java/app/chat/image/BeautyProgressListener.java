/*
 * Re-renders the beauty-filtered preview while its slider moves. The filter is run on the same
 * source bitmap each time, not on the last result. Each result is written into the owning
 * FilterDialog's progress and filteredBitmap before it is shown, so the dialog always holds the
 * bitmap on screen.
 */
package app.chat.image;

import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SeekBar;

public final class BeautyProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final Bitmap bitmap;
    public final FilterDialog owner;
    public final ImageView imageView;

    public BeautyProgressListener(FilterDialog owner, Bitmap bitmap, ImageView imageView) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override
    public void onProgressChanged(SeekBar p1, int progress, boolean fromUser) {
        try {
            FilterDialog owner = this.owner;
            int progress2 = p1.getProgress();
            // Small moves are skipped to limit filter runs. With 300 last applied, 315 does
            // nothing and 321 re-filters. The value is read from the bar rather than the callback
            // argument.
            if (Math.abs(progress2 - owner.progress) > 20) {
                owner.progress = progress2;
                Bitmap filteredBitmap = FilterDialog.applyBeauty(bitmap, owner.progress);
                owner.filteredBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
            }
        } catch (Exception e) {
            // Failures are reported and swallowed, so the slider keeps working and the last good
            // preview stays.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar p1) {
        // nothing happens
    }

    @Override
    public void onStopTrackingTouch(SeekBar p1) {
        try {
            FilterDialog owner = this.owner;
            // On release the filter runs without the distance check, so the final image matches
            // the exact released value even when the last move was under 21.
            owner.progress = p1.getProgress();
            Bitmap filteredBitmap = FilterDialog.applyBeauty(bitmap, owner.progress);
            owner.filteredBitmap = filteredBitmap;
            imageView.setImageBitmap(filteredBitmap);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
	}
}
