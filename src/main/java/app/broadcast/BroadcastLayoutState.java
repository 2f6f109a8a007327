/*
 * Holds the geometry and view references used to drag a floating mirror preview of a broadcast
 * player and to tear it down. getPlayerView reuses or creates the player view inside the mirror
 * wrapper card, using a surface renderer in RTMP mode and an ExoPlayer view otherwise. hideMirror
 * hides the mirror parent, reattaches the active player to its main view when asked, removes the
 * mirror player view and clears the placeholder image through showMirrorImage. The static helpers
 * clamp a dragged mirror view inside its parent and test whether its layout is within 15 px of a
 * Rect stored in its tag.
 */
package app.broadcast;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import app.broadcast.conference.ConferenceManager;
import app.broadcast.conference.ParticipantView;
import app.storage.ImageLoader;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class BroadcastLayoutState {
    /**
     * Offset between the touch point and the mirror view's top-left corner; moveMirrorView
     * subtracts these from the target point to get the view's margins.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Bounds that moveMirrorView clamps the mirror view's margins against.
     */
    public int parentWidth;
    public int parentHeight;
    /**
     * Extra gap kept only at the right edge while clamping; the bottom edge gets none.
     */
    public int margin;
    public MainActivity activity;
    public LiveVideoBroadcastActivity broadcastActivity;
    /**
     * View moved and checked by the static helpers; moveMirrorView does nothing and isAlignedToTag
     * returns false when it is null.
     */
    public View mirrorView;

    /**
     * Returns the wrapper's existing child at index 0 if it is a player view, or creates one, so a
     * caller that removes it (as hideMirror does) gets a new view on the next call.
     */
    public final View getPlayerView() {
        View playerView;
        CardView playerWrapper = activity.findViewById(R.id.broadcast_player_mirror_view_wrapper);
        // Only the first child is checked, and a player view of either type found there is reused
        // whatever the current mode is.
        if (playerWrapper.getChildAt(0) instanceof StyledPlayerView || playerWrapper.getChildAt(0) instanceof CustomSurfaceViewRenderer) {
            playerView = playerWrapper.getChildAt(0);
        } else {
            if(broadcastActivity.isRtmpMode) {
                playerView = new CustomSurfaceViewRenderer(activity);
                RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                playerView.setLayoutParams(playerParams);
                // New views start hidden and go in at index 0, beneath any other children, so the
                // check above finds them on the next call.
                playerView.setVisibility(View.GONE);
                playerWrapper.addView(playerView, 0);
            } else {
                playerView = (StyledPlayerView) activity.getViewFromLayout(R.layout.exoplayer_video_view, null);
                RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                playerView.setLayoutParams(playerParams);
                playerView.setVisibility(View.GONE);
                playerWrapper.addView(playerView, 0);
            }
        }

        return playerView;
    }

    /**
     * isLoadImage decides whether the player is reattached and the activity restarted; with false
     * the method only hides and removes the mirror views.
     */
    public final void hideMirror(boolean isLoadImage) {
        try {
            RelativeLayout playerParent = activity.findViewById(R.id.broadcast_player_mirror_view_parent);
            // Does nothing when the mirror parent is already hidden, so a second call has no
            // effect.
            if (playerParent.getVisibility() == View.VISIBLE) {
                boolean isHost = broadcastActivity.broadcastController.isHost();
                playerParent.setVisibility(View.GONE);
                TextView broadcasterSurface = activity.findViewById(R.id.broadcast_broadcaster_mirror_view);
                // First player slot, or null when there are none; only the viewer path and the
                // restart check below use it.
                LiveStreamPlayer player = broadcastActivity.playerSlots.size() > 0 ? (LiveStreamPlayer) broadcastActivity.playerSlots.get(0) : null;
                // The host only hides the broadcaster surface; the player view swap below runs for
                // viewers only.
                if (isHost) {
                    broadcasterSurface.setVisibility(View.GONE);
                } else {
                    View activeView = broadcastActivity.findViewById(R.id.broadcast_player_view);
                    // getPlayerView can create a new mirror view here if none exists, and that
                    // view is removed again further down.
                    View mirrorView = getPlayerView();

                    broadcasterSurface.setVisibility(View.GONE);

                    if (isLoadImage) {
                        if (player != null && player.activeSlot != null) {
                            // In conference mode the active speaker's tile video becomes the
                            // attach target instead of the main player view, when the tile has a
                            // child view.
                            if (broadcastActivity.broadcastController.getRequestManager().conferenceEnabled) {
                                ParticipantView tile = broadcastActivity.broadcastController.getRequestManager().seatsAdapter.getItem(player.activeSlot.model.getProfileId());
                                View videoView = tile != null ? tile.videoFrame.getChildAt(0) : null;
                                if (videoView != null) {
                                    activeView = videoView;
                                }
                            }

                            // The ExoPlayer mirror view is detached from its player before the
                            // player is attached to the other view; in RTMP mode the mirror is a
                            // surface renderer and has no player to clear.
                            if (!broadcastActivity.isRtmpMode) {
                                ((StyledPlayerView) mirrorView).setPlayer(null);
                            }
                            player.attachView(activeView);
                        }
                    }
                    if (mirrorView != null) {
                        mirrorView.setVisibility(View.GONE);
                        ((CardView) activity.findViewById(R.id.broadcast_player_mirror_view_wrapper)).removeView(mirrorView);
                    }
                }

                // && binds tighter than ||, so the restart runs only on an image load by the host
                // or by a viewer whose first player has an active slot.
                if (isLoadImage && (isHost || player != null && player.activeSlot != null)) {
                    CallbackTask.getInstance().restartActivity(broadcastActivity, LiveVideoBroadcastActivity.class);
                    broadcastActivity.findViewById(R.id.broadcast_items_layout).setVisibility(View.VISIBLE);
                    // For viewers of a mobile-app broadcast the main player view is hidden after
                    // the restart.
                    if (!isHost && broadcastActivity.broadcastController.broadcast.isMobileApp()) {
                        broadcastActivity.findViewById(R.id.broadcast_player_view).setVisibility(View.GONE);
                    }
                }

                // Called with loadImage false, so this only hides the placeholder image.
                showMirrorImage(false, false);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Hides the placeholder image first, then loads and shows the broadcaster's image only when
     * loadImage is true and either the broadcaster started it or the broadcast comes from the
     * mobile app.
     */
    public final void showMirrorImage(boolean loadImage, boolean isStartedByBroadcaster) {
        try {
            ImageView broadcastImageView = activity.findViewById(R.id.broadcast_player_mirror_view_image);
            broadcastImageView.setVisibility(View.GONE);

            if (!loadImage) {
                return;
            }

            if (!isStartedByBroadcaster) {
                if (broadcastActivity.broadcastController.broadcast.isMobileApp()) {
                    // Inside this branch isMobileApp is already true, so the option string is
                    // always mobileApp=true here.
                    String isMobileBroadcast = broadcastActivity.broadcastController.broadcast.isMobileApp() ? "mobileApp=true" : "smallImage=true";
                    ((ImageLoader) MainActivity.appState.imageLoader).loadUserImage(
                          broadcastActivity.broadcastController.broadcast.getBroadcaster(),
                            isMobileBroadcast, broadcastImageView, "loadAsBitmap");

                    broadcastImageView.setVisibility(View.VISIBLE);
                } else {
                    // Viewer-started loads for non-app broadcasts leave the image hidden.
                    return;
                }
            } else {
                // The option string is mobileApp=true for app broadcasts and smallImage=true
                // otherwise.
                String isMobileBroadcast = broadcastActivity.broadcastController.broadcast.isMobileApp() ? "mobileApp=true" : "smallImage=true";
                ((ImageLoader) MainActivity.appState.imageLoader).loadUserImage(
                      broadcastActivity.broadcastController.broadcast.getBroadcaster(),
                        isMobileBroadcast, broadcastImageView, "loadAsBitmap");

                broadcastImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Margins are the target point minus the grab offset, then clamped: left to 0 .. parentWidth -
     * width - margin, top to 0 .. parentHeight - height. Example: parentWidth 1080, width 300,
     * margin 20, dstX 1000, offsetX 50 gives 950, clamped to 760. When the view is larger than its
     * parent, the upper clamp runs last and can leave a negative margin.
     */
    public static void moveMirrorView(BroadcastLayoutState state, int dstX, int dstY) {
        if (state.mirrorView == null) {
            return;
        }

        // The params are cast to RelativeLayout params; another type throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) state.mirrorView.getLayoutParams();
        params.leftMargin = dstX - state.offsetX;
        params.topMargin = dstY - state.offsetY;

        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        }
        if (params.leftMargin > state.parentWidth - params.width - state.margin) {
            params.leftMargin = state.parentWidth - params.width - state.margin;
        }
        if (params.topMargin < 0) {
            params.topMargin = 0;
        }
        if (params.topMargin > state.parentHeight - params.height) {
            params.topMargin = state.parentHeight - params.height;
        }
        state.mirrorView.setLayoutParams(params);
    }

    /**
     * Compares left and top margins with the tag Rect's left and top, and width and height with
     * its right and bottom fields; every difference must be under 15 px. E.g. a left margin of 100
     * against a tag left of 110 passes, against 115 it fails.
     */
    public static boolean isAlignedToTag(BroadcastLayoutState state) {
        if (state.mirrorView != null) {
            if (state.mirrorView.getTag() != null && state.mirrorView.getTag() instanceof Rect) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) state.mirrorView.getLayoutParams();
                Rect tagValues = (Rect) state.mirrorView.getTag();

                int diffV1 = Math.abs(params.leftMargin - tagValues.left);
                int diffV2 = Math.abs(params.topMargin - tagValues.top);
                int diffV3 = Math.abs(params.width - tagValues.right);
                int diffV4 = Math.abs(params.height - tagValues.bottom);

                if (diffV1 < 15 && diffV2 < 15 && diffV3 < 15 && diffV4 < 15) {
                    return true;
                }
            }
        }

        return false;
    }
}
