/*
 * Plays short live previews inside the cells of the grid on the broadcast list page that is
 * currently shown. A preview is a layout added to a cell's frame and tagged with the stream id.
 * The cell's background player view is then bound to a new VideoState, and playback starts through
 * the ViewerStreamManager controller, with a deferred action posted six seconds later. Auto-play
 * picks a cell that is at least 90% on screen, in a partly random order. A 300 ms gap and
 * currentId keep it from switching too often or restarting the same stream. showPreview and
 * tryAutoPlay share `lock`, and startPreviews holds the controller's own lock.
 */
package app.broadcast;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.StreamStatus;

import java.util.ArrayList;

import app.util.AppHelper;
import app.util.AppGlobals.UiUtils;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class BroadcastPreviewManager {
    /**
     * Shared instance, created on first call to getInstance.
     */
    public static BroadcastPreviewManager inst;
    /**
     * Walks the grid's visible children and removes their preview layouts. A null id removes every
     * preview; otherwise only previews whose tag equals the id are removed. It returns at once
     * when there is no grid.
     */
    public static void removePreviewView(Long l) {
        if(BroadcastPreviewManager.getGridView() == null)
            return;
        for(int i = 0; i < BroadcastPreviewManager.getGridView().getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup)BroadcastPreviewManager.getGridView().getChildAt(i);
            View view = viewGroup.findViewById(R.id.broadcast_preview_layout);
            // The tag is the stream id set in showPreview, compared by value with equals.
            if(view != null && (l == null || l.equals((Long)view.getTag()))) {
                (((ViewGroup)view.getParent())).removeView(view);
            }
        }
    }
    /**
     * Stream id of the last preview started in auto mode; stopPreview clears it so the same stream
     * can be picked again.
     */
    public Long currentId;
    public ViewerStreamManager controller;
    public MainActivity activity;
    public boolean active;
    /**
     * Time in milliseconds of the last auto-mode switch; auto calls within 300 ms of it return
     * early.
     */
    public long lastSwitchTime;
    public final ArrayList pendingItems = new ArrayList();
    /**
     * Guards showPreview and tryAutoPlay, so checking the throttle and switching previews happen
     * as one step.
     */
    public final Object lock = new Object();
    /**
     * tryAutoPlay only acts while this equals 1.
     */
    public int state;
    /**
     * Reused by isViewVisible to receive each view's on-screen rectangle.
     */
    public final Rect visibleRect = new Rect();
    public static BroadcastPreviewManager getInstance() {
        if(BroadcastPreviewManager.inst == null) {
            BroadcastPreviewManager.inst = new BroadcastPreviewManager();
        }
        return BroadcastPreviewManager.inst;
    }
    /**
     * Resolves the grid from the pager's current page on every call, so it follows page changes.
     * The cast assumes that page is a BroadcastListFragment.
     */
    public static GridView getGridView() {
        PagerController pager = PagerController.instance;
        return ((BroadcastListFragment)pager.adapter.getItem(pager.position)).gridView;
    }
    /**
     * Releases the controller's players with a null argument first. Then, under the controller's
     * lock, each item (which must be a NextMatchHolder) is bound to a fresh VideoState and
     * started. A DeferredAction with code 4 is posted 6000 ms later on a main-looper handler,
     * which is created when first needed.
     */
    public final void startPreviews(ArrayList arr_holder) {
        this.controller.releasePlayers(null);
        synchronized(this.controller.lock) {
            for(Object object: arr_holder) {
                ViewerStreamManager controller = this.controller;
                VideoState video_data = new VideoState();
                NextMatchHolder next_match_holder = (NextMatchHolder) object;
                ViewerStreamManager.bindStreamSource(next_match_holder, video_data);
                controller.startPlayback(video_data);
                if(controller.handler == null) {
                    controller.handler = new Handler(Looper.getMainLooper());
                }
                controller.handler.postDelayed(new DeferredAction(controller, video_data, 4), 6000L);
            }
        }
    }
    /**
     * Does nothing without a controller. Otherwise it releases the controller's players for the
     * id, clears currentId, and removes the matching preview views (all of them when the id is
     * null).
     */
    public final void stopPreview(Long l) {
        if(this.controller != null) {
            this.controller.releasePlayers(l);
            this.currentId = null;
            BroadcastPreviewManager.removePreviewView(l);
        }
    }
    /**
     * A view counts as visible when its on-screen height is at least 90% of its measured height.
     * For example, a 400 px cell needs at least 360 px showing.
     */
    public final boolean isViewVisible(View view) {
        view.getGlobalVisibleRect(this.visibleRect);
        return (this.visibleRect.bottom - this.visibleRect.top) >= ((float)view.getMeasuredHeight()) * 0.9;
    }
    public final void tryAutoPlay() {
        synchronized(this.lock) {
            if(this.state <= 1 && this.state == 1) {
                this.playVisibleCandidate();
            }
        }
    }
    /**
     * Returns true at once if a visible cell already holds a preview. Otherwise it tries cells in
     * stages and stops at the first showPreview that returns true. Because a throttled showPreview
     * also returns true, a true result does not always mean a new preview started.
     */
    public final boolean playVisibleCandidate() {
        for(int i = 0; i < BroadcastPreviewManager.getGridView().getChildCount(); i++) {
            View preview = BroadcastPreviewManager.getGridView().getChildAt(i).findViewById(R.id.broadcast_preview_layout);
            if(preview != null && this.isViewVisible(preview)) {
                return true;
            }
        }

        // At the top of the list with more than two children, the first two cells are tried first,
        // starting from the index picked by randomInRange(0, 1).
        if(BroadcastPreviewManager.getGridView().getFirstVisiblePosition() == 0 && BroadcastPreviewManager.getGridView().getChildCount() > 2) {
            // at the top of the list, try one of the first two cells in random order
            int first = AppHelper.randomInRange(0, 1);
            View firstView = BroadcastPreviewManager.getGridView().getChildAt(first);
            if(this.isViewVisible(firstView) && this.showPreview(firstView, null, true, false)) {
                return true;
            }
            View secondView = BroadcastPreviewManager.getGridView().getChildAt(first == 0 ? 1 : 0);
            if(this.isViewVisible(secondView) && this.showPreview(secondView, null, true, false)) {
                return true;
            }
        }

        // Next, the scan starts at an index picked by randomInRange(2, 3) and moves toward the end
        // of the visible children.
        int index = AppHelper.randomInRange(2, 3);
        boolean started;
        while(true) {
            if(index >= BroadcastPreviewManager.getGridView().getChildCount()) {
                started = false;
                break;
            }
            View child = BroadcastPreviewManager.getGridView().getChildAt(index);
            if(this.isViewVisible(child) && this.showPreview(child, null, true, false)) {
                started = true;
                break;
            }
            index++;
        }

        // If nothing has started yet, every visible child is tried from index 0.
        if(!started) {
            for(int i = 0; i < BroadcastPreviewManager.getGridView().getChildCount(); i++) {
                View child = BroadcastPreviewManager.getGridView().getChildAt(i);
                if(this.isViewVisible(child) && this.showPreview(child, null, true, false)) {
                    started = true;
                    break;
                }
            }
        }

        // Last pass: force is set, so showPreview skips the UiUtils.isPlayable name check.
        if(!started) {
            for(int i = 0; i < BroadcastPreviewManager.getGridView().getChildCount(); i++) {
                View child = BroadcastPreviewManager.getGridView().getChildAt(i);
                if(this.isViewVisible(child) && this.showPreview(child, null, true, true)) {
                    return true;
                }
            }
            return started;
        }
        return started;
    }

    /**
     * Manual calls (in_auto_mode false) clear all previews first and vibrate when the cell is
     * refused. A cell qualifies when its Participant tag exists and is not blocked, and either a
     * stream status with an id is given or the participant is neither muted nor invited. Unless
     * forced, its name must also pass UiUtils.isPlayable. The method returns true when it starts a
     * preview or when an auto call is throttled.
     */
    public final boolean showPreview(View view, StreamStatus stream_status, boolean in_auto_mode, boolean is_force_called) {
        boolean skip_checks;
        synchronized(this.lock) {
            if(!in_auto_mode) {
                removePreviewView(null);
            }
            else if(System.currentTimeMillis() - this.lastSwitchTime < 300) {
                // For example, an auto call 200 ms after the last switch returns true and changes
                // nothing.
                return true;
            }

            Participant tag_stream = (Participant) view.getTag(R.layout.broadcast_grid_item);
            Long stream_id = (stream_status == null) ? null : stream_status.getStreamId();
            if(tag_stream != null && !tag_stream.isBlocked() && (stream_id != null || !tag_stream.isMuted() && !tag_stream.isInvited())) {
                skip_checks = true;
            }
            else {
                skip_checks = false;
            }

            if(skip_checks) {
                if(is_force_called || UiUtils.isPlayable(tag_stream.getName())) {
                    skip_checks = true;
                }
                else {
                    skip_checks = false;
                }
            }

            if(skip_checks) {
                if(in_auto_mode) {
                    // The same stream is already previewing, so false lets playVisibleCandidate
                    // move on to another cell.
                    if(tag_stream.getId().equals(this.currentId)) {
                        return false;
                    }
                    this.lastSwitchTime = System.currentTimeMillis();
                    this.currentId = tag_stream.getId();
                    // Other previews are cleared only once a switch is certain, so a refused auto
                    // call leaves the current preview running.
                    removePreviewView(null);
                }
                RelativeLayout preview_layout = ((RelativeLayout) view.findViewById(R.id.broadcast_grid_item_frame));
                // Drops an earlier preview in this cell so the frame never holds two.
                ViewGroup old_view = (ViewGroup) preview_layout.findViewById(R.id.broadcast_preview_layout);
                if(old_view != null) {
                    preview_layout.removeView(old_view);
                }

                // WebRTC participants get the WebRTC preview layout; all others get the RTMP one.
                View new_view = (tag_stream).isWebRtc() ? (ViewGroup) this.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_preview_view_webrtc), null) : (ViewGroup) this.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_preview_view_rtmp), null);
                // Index 1 places the preview right after the frame's first child, so the frame
                // must already contain at least one child.
                preview_layout.addView(new_view, 1);
                new_view.getLayoutParams().width = view.getMeasuredWidth();
                new_view.getLayoutParams().height = view.getMeasuredHeight();
                // This tag is what removePreviewView matches against.
                new_view.setTag(tag_stream.getId());

                NextMatchHolder next_match_holder = new NextMatchHolder();
                next_match_holder.stream = tag_stream;
                next_match_holder.info = stream_status;
                // Playback renders into the cell's background player view, not into the preview
                // layout added above.
                next_match_holder.view = view.findViewById(R.id.broadcast_background_playerview);

                ArrayList match_holders = new ArrayList();
                match_holders.add(next_match_holder);

                // The loading animation is sized to a third of the cell; for example, a 300x450
                // cell gives 100x150.
                GifImageView buffering_view = (GifImageView) view.findViewById(R.id.broadcast_viewer_grid_buffering_view);
                buffering_view.setVisibility(View.VISIBLE);
                buffering_view.getLayoutParams().width = view.getMeasuredWidth()/3;
                buffering_view.getLayoutParams().height = view.getMeasuredHeight()/3;
                buffering_view.setImageDrawable(GifDrawable.createFromResource(this.activity.getResources(), R.drawable.gif_loading2));
                this.startPreviews(match_holders);
                return true;
            }
            if(!in_auto_mode) {
                // Vibration only gives feedback on manual refusals; auto refusals are silent.
                this.activity.vibrate(20);
            }
            return false;
        }
    }
}
