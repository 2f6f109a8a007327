/*
 * Routes SeekBar events to one of several owners chosen by type. Depending on the owner, progress
 * restarts media playback, sets brush sizes, sets an adjustable value or changes a broadcast
 * layout mode. The start and stop of a touch bracket each drag: they show and hide previews, set
 * and clear a seeking flag, or clear and stamp a popup time, so progress updates in between see
 * that state.
 */
package app.call;

import app.broadcast.BroadcastPanel;
import app.drawing.DrawingToolbar;
import app.telbelor.edit.ActionRunner;
import app.util.CrashReporter;
import app.util.DateUtils;
import drawing.DrawingController;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public final class SeekBarCallback implements SeekBar.OnSeekBarChangeListener {
    // selects which kind of owner this listener serves
    public final int type;
    /**
     * Cast in every handler to the class that matches type: 0 MediaViewHolder, 1 DrawingToolbar, 2
     * ActionRunner, 3 BroadcastPanel, and any other value DrawingController.
     */
    public final Object owner;

    public SeekBarCallback(Object obj, int i) {
        this.type = i;
        this.owner = obj;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        switch (this.type) {
            case 0:
                MediaViewHolder holder = (MediaViewHolder) this.owner;
                try {
                    // Only user drags restart playback; programmatic progress updates are ignored.
                    // Playback is stopped, then starts again at the new position.
                    if (z) {
                        holder.stopPlayback(false);
                        MediaViewHolder.startPlayback(holder);
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.reportSafely(th, true);
                    return;
                }
            case 1:
                DrawingToolbar toolbar = (DrawingToolbar) this.owner;
                try {
                    toolbar.canvas.setBrushSize(i);
                    ImageView brushPreview2 = toolbar.brushPreview;
                    if (brushPreview2 != null) {
                        // The preview's width and height are set to the brush size plus 5 pixels,
                        // so progress 10 gives a 15 by 15 preview; setting the layout params again
                        // makes the change take effect.
                        int i2 = i + 5;
                        brushPreview2.getLayoutParams().width = i2;
                        toolbar.brushPreview.getLayoutParams().height = i2;
                        ImageView brushPreview3 = toolbar.brushPreview;
                        brushPreview3.setLayoutParams(brushPreview3.getLayoutParams());
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 2:
                // Only user changes are applied, and the value is base plus progress, so a base of
                // 100 and progress 20 set 120.
                if (z) {
                    ActionRunner runner = (ActionRunner) this.owner;
                    try {
                        runner.setValue(runner.base + i);
                        return;
                    } catch (Exception e2) {
                        CrashReporter.instance.reportSafely(e2, true);
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                BroadcastPanel panel = (BroadcastPanel) this.owner;
                // Progress 0 to 5 selects participant counts of 13, 15, 17, 20, 24 and 30, and
                // from 2 upward the chat background and moderator list are turned on. Any other
                // value changes none of these but is still stored as mode.
                if (i == 0) {
                    panel.setParticipantCount(13);
                    panel.setChatBackground(false);
                    panel.setModeratorListVisible(false);
                } else if (i == 1) {
                    panel.setParticipantCount(15);
                    panel.setChatBackground(false);
                    panel.setModeratorListVisible(false);
                } else if (i == 2) {
                    panel.setParticipantCount(17);
                    panel.setChatBackground(true);
                    panel.setModeratorListVisible(true);
                } else if (i == 3) {
                    panel.setParticipantCount(20);
                    panel.setChatBackground(true);
                    panel.setModeratorListVisible(true);
                } else if (i == 4) {
                    panel.setParticipantCount(24);
                    panel.setChatBackground(true);
                    panel.setModeratorListVisible(true);
                } else if (i == 5) {
                    panel.setParticipantCount(30);
                    panel.setChatBackground(true);
                    panel.setModeratorListVisible(true);
                }
                panel.mode = i;
                return;
            default:
                DrawingController controller = (DrawingController) this.owner;
                try {
                    controller.canvas.setBrushSize(i);
                    View previewImage = controller.previewImage;
                    int i3 = i + 5;
                    // Here the preview is measured with an exact spec (1073741824 is
                    // View.MeasureSpec.EXACTLY) of progress plus 5 pixels, and then a layout is
                    // requested.
                    previewImage.measure(View.MeasureSpec.makeMeasureSpec(i3, 1073741824), View.MeasureSpec.makeMeasureSpec(i3, 1073741824));
                    controller.previewImage.requestLayout();
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                    return;
                }
        }
    }

    private final void onTrackingStart(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start shows the brush preview. For type 2 it instead marks the runner as seeking,
        // tags its view with hide and hides the overlay, and for type 3 it clears popupShownAt.
        switch (this.type) {
            case 0:
                break;
            case 1:
                DrawingToolbar toolbar = (DrawingToolbar) this.owner;
                ImageView brushPreview = toolbar.brushPreview;
                if (brushPreview != null) {
                    toolbar.updateColorButton(brushPreview);
                    toolbar.brushPreview.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                ActionRunner runner = (ActionRunner) this.owner;
                runner.seeking = true;
                runner.tagView.setTag("hide");
                runner.overlayView.setVisibility(View.GONE);
                return;
            case 3:
                ((BroadcastPanel) this.owner).popupShownAt = null;
                return;
            default:
                ((DrawingController) this.owner).previewImage.setVisibility(View.VISIBLE);
                return;
        }
    }

    private final void onTrackingStop(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Touch end reverses the start. Previews are hidden; type 1 hides the seek bar with GONE,
        // while the default uses INVISIBLE so the bar keeps its space. Type 2 clears seeking and
        // the tag, and type 3 records the release time in popupShownAt.
        switch (this.type) {
            case 0:
                break;
            case 1:
                DrawingToolbar toolbar = (DrawingToolbar) this.owner;
                ImageView brushPreview = toolbar.brushPreview;
                if (brushPreview != null) {
                    brushPreview.setVisibility(View.GONE);
                }
                seekBar.setVisibility(View.GONE);
                break;
            case 2:
                ActionRunner runner = (ActionRunner) this.owner;
                runner.seeking = false;
                runner.tagView.setTag(null);
                runner.overlayView.setVisibility(View.VISIBLE);
                return;
            case 3:
                ((BroadcastPanel) this.owner).popupShownAt = DateUtils.currentTimeMillis();
                return;
            default:
                ((DrawingController) this.owner).previewImage.setVisibility(View.GONE);
                seekBar.setVisibility(View.INVISIBLE);
                return;
        }
    }
}
