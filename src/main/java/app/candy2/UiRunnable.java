/*
 * Packs many small jobs into one Runnable made of two untyped objects and a kind number. run casts
 * first and second to whatever that kind needs, so a caller must pair each kind with the right
 * objects or get a ClassCastException. Kinds 0, 2, 3 and the default branch have no catch. The
 * jobs cover the candy game, invitations, GIF search and sizing, list results, reverse geocoding,
 * Lottie view cleanup, and a crop render that kind 13 hands on to kind 12.
 */
package app.candy2;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.LocationHelper;
import app.util.StoryElementCodec;

import app.ui.BroadcastGameController;

import app.story.TaskCallback;

import app.broadcast.AnimationTask;
import app.broadcast.GameHelper;
import app.broadcast.game.MultiPurposeHandler;
import app.broadcast.game.RankEntry;
import app.broadcast.invite.ContactListController;

import app.base2.BaseGridController;
import app.base2.AsyncCallback;
import app.base2.LocationFix;

import app.candy.CandyBoardAnimator;

import app.game.CandyGameState;
import app.game.ComboType;

import app.audio.transcode.AudioModeRunnable;

import chat.giphy.GifViewHolder;
import chat.giphy.GiphyPanel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.giphy.sdk.core.models.enums.MediaType;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ActivityActionHandler;
import com.mobile.eris.activity.CropClickListener;
import com.mobile.eris.activity.ExternalMediaCallback;
import com.mobile.eris.img.crop.CropImageView;
import com.mobile.eris.model.Invitation;
import com.mobile.eris.model.ResultSet;

import java.util.ArrayList;
import java.util.Timer;

import tooltip.BannerPlacement;
import app.error.ErrorCallback;

public final class UiRunnable implements Runnable {

    /**
     * first and second carry the job's inputs, and which types they hold depends entirely on kind.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * This constructor takes its arguments as first, kind, second. The one below takes second,
     * first, kind, so similar-looking calls fill the fields in opposite order.
     */
    public UiRunnable(Object first, int kind, Object second, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public UiRunnable(Object second, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                // Reached by kind 14 and any other unmatched kind. first must be an ErrorCallback
                // and second the Exception, which goes to onError and then to
                // CrashReporter.instance.e.
                ErrorCallback cb2 = (ErrorCallback) first;
                Exception ex = (Exception) second;
                cb2.onError(ex);
                CrashReporter.instance.e(ex, true);
                break;
            }

            case 0: {
                // Walks two GameHelper owners up to the controller that owns the renderer; any
                // cast mismatch throws here, because this branch has no catch.
                BroadcastGameController dialog = ((BroadcastController) ((GameHelper) ((GameHelper) second).owner).owner).renderer;
                // first is a RankEntry whose account and extras are passed to loadLevel.
                RankEntry data = (RankEntry) first;
                dialog.loadLevel(data.account, data.extras);
                break;
            }

            case 1: {
                // second is an AudioModeRunnable, and its controller is the candy game controller.
                CandyGameController controller = (CandyGameController) ((AudioModeRunnable) second).controller;
                try {
                    // Tooltips tied to the dialog are removed first. The tapped image's parent is
                    // then tagged with the dialog under input_dialog, and the move-count tip is
                    // shown above it.
                    AppHelper.removeTooltips(controller.dialog);
                    View parent = (View) ((ImageView) first).getParent();
                    parent.setTag(R.id.input_dialog, controller.dialog);
                    AppHelper.showTooltipWithStyle(parent,
                            AppUtils.getString(R.string.broadcast_candy_move_count_info),
                            BannerPlacement.TOP, 1000,
                            R.style.ToolTipLayoutHoianStyle2);
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }

            case 2: {
                CandyGameState state = (CandyGameState) second;
                StoryElementCodec audioHelper = state.controller.audioHelper;
                // first is the list of matched cells, and its size picks the sound: 3 gives
                // match_3, 4 gives match_4, and 5 or more gives match_5 (so a 6-cell match still
                // plays match_5). Fewer than 3 plays nothing.
                int matchCount = ((ArrayList) first).size();
                String sound = null;
                // getClass() throws NullPointerException if the board has no audio helper, before
                // any sound is chosen.
                audioHelper.getClass();
                if (matchCount == 3) {
                    sound = "match_3";
                } else if (matchCount == 4) {
                    sound = "match_4";
                } else if (matchCount >= 5) {
                    sound = "match_5";
                }
                if (sound != null) {
                    audioHelper.playSound(sound);
                }
                break;
            }

            // Combo sounds use the ComboType's resourceKey directly, with no size mapping.
            case 3: {
                ((CandyGameState) second).controller.audioHelper.playSound(((ComboType) first).resourceKey);
                break;
            }

            case 4: {
                // first is the view to remove from the current game's items layout; second is the
                // CandyBoardAnimator whose source is the owning BroadcastController.
                try {
                    ((BroadcastController) ((CandyBoardAnimator) second).source)
                            .holder.viewFactory.currentGame.getItemsLayout().removeView((View) first);
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }

            case 5: {
                CandyBoardAnimator animator = (CandyBoardAnimator) second;
                try {
                    // Only children tagged candy-cell-animation are handled. They are gathered
                    // first and processed in a second loop, so nothing showOnMainThread does to
                    // the layout can shift the indices being walked. first's onReset runs after
                    // all of them.
                    ArrayList<View> matched = new ArrayList<>();
                    for (int i = 0; i < ((BroadcastController) animator.source)
                            .holder.viewFactory.currentGame.getItemsLayout().getChildCount(); i++) {
                        View v = ((BroadcastController) animator.source).holder.viewFactory
                                .currentGame.getItemsLayout().getChildAt(i);
                        if ("candy-cell-animation".equals(v.getTag())) {
                            matched.add(v);
                        }
                    }
                    for (View v : matched) {
                        CandyBoardAnimator.showOnMainThread(animator, v);
                    }
                    ((MultiPurposeHandler) first).onReset();
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }

            case 6: {
                Invitation inv = (Invitation) first;
                try {
                    // A received live invitation: the stream, who invites, the others invited
                    // (its vouchers) and the note.
                    ((ContactListController) second).getContactListDialog().showInvitation(
                            inv.getBooking(), inv.getSender(), inv.getVouchers(), inv.getNote(), false);
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }

            case 7: {
                GiphyPanel panel = (GiphyPanel) second;
                try {
                    AppUtils.trackEvent(226);
                    if (panel.timer != null) {
                        panel.timer.cancel();
                    }
                    // A typed search restarts from offset 0, using the EditText's text as the
                    // query, after any running timer is cancelled. A panel with no media type, or
                    // one set to emoji, is switched to gif with its movie tab selected before
                    // search runs.
                    panel.offset = 0;
                    panel.query = String.valueOf(((EditText) first).getText());
                    if (panel.mediaType == null || panel.mediaType == MediaType.emoji) {
                        panel.mediaType = MediaType.gif;
                        panel.selectTab(panel.movieButton);
                    }
                    panel.search();
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }
            case 8: {
                View parentView = (View) first;
                GifViewHolder holder = (GifViewHolder) second;
                try {
                    AppUtils.trackEvent(227);
                    if (parentView.getParent() != null) {
                        // Each GIF cell gets half the RecyclerView's measured width; for example,
                        // 1080 px gives 540 px. Nothing changes while the item view is detached.
                        holder.adapter.itemWidth = ((RecyclerView) parentView.getParent()).getMeasuredWidth() / 2;
                        holder.gifView.getLayoutParams().width = holder.adapter.itemWidth;
                        holder.gifView.invalidate();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }
            case 9: {
                TaskCallback item = (TaskCallback) second;
                BaseGridController grid;
                String listType;
                try {
                    AppUtils.trackEvent(228);
                    // item.third is the grid and item.first the list type. If either cast fails,
                    // the branch stops before the model is touched.
                    grid = (BaseGridController) item.third;
                    listType = (String) item.first;
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                    break;
                }
                try {
                    // The first element of the result array becomes the grid's model.
                    grid.model = (ResultSet) ((Object[]) first)[0];
                    grid = (BaseGridController) item.third;
                    if (grid.model != null) {
                        // The list type picks which getter feeds setRaw: tracks for msglist,
                        // giftlist and notificationlist, albums for friendlist, videos for
                        // broadcastlist, genres for personlist, and artists for profileviewlist.
                        // Other types keep getRaw as it was.
                        if ("msglist".equals(listType) || "giftlist".equals(listType) || "notificationlist".equals(listType)) {
                            grid.model.setRaw(grid.model.getTracks());
                        } else if ("friendlist".equals(listType)) {
                            grid.model.setRaw(grid.model.getAlbums());
                        } else if ("broadcastlist".equals(listType)) {
                            grid.model.setRaw(grid.model.getVideos());
                        } else if ("personlist".equals(listType)) {
                            grid.model.setRaw(grid.model.getGenres());
                        } else if ("profileviewlist".equals(listType)) {
                            grid.model.setRaw(grid.model.getArtists());
                        }
                        // topListWrapper, or a null or empty raw array, leaves the adapter
                        // untouched. Otherwise notifyEnabled is false only for the
                        // notifyDataSetChanged call and is then set back to true.
                        if (!"topListWrapper".equals(listType) && grid.model.getRaw() != null && grid.model.getRaw().length > 0) {
                            grid.adapter.setItems(grid.model.getRaw(), false);
                            grid.adapter.notifyEnabled = false;
                            grid.adapter.notifyDataSetChanged();
                            grid.adapter.notifyEnabled = true;
                        }
                    }
                    // The callback in item.second, when present, receives the model even if that
                    // model is null.
                    AsyncCallback cb = (AsyncCallback) item.second;
                    if (cb != null) {
                        cb.onSuccesfull(grid.model);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }

            case 10: {
                try {
                    Geocoder geocoder = (Geocoder) first;
                    LocationFix location = (LocationFix) second;
                    // Geocoder.getFromLocation blocks during the lookup and here returns at most
                    // one result. That list replaces the shared static LocationHelper.addresses.
                    LocationHelper.addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                } catch (Exception e) {
                    CrashReporter.instance.e(e, false);
                }
                break;
            }

            case 11: {
                View view = (View) first;
                try {
                    // Views that are already detached are skipped. After removal, a
                    // LottieAnimationView whose drawable is a LottieDrawable has its composition
                    // cleared.
                    if (view.getParent() != null) {
                        AppUtils.trackEvent(237);
                        ((ViewGroup) second).removeView(view);
                        if (view instanceof LottieAnimationView) {
                            Drawable drawable = ((LottieAnimationView) view).getDrawable();
                            if (drawable instanceof LottieDrawable) {
                                ((LottieDrawable) drawable).clearComposition();
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.e(e, false);
                }
                break;
            }

            case 12: {
                // second is the kind-13 runnable that posted this one, so its first is the
                // ActivityActionHandler and its second the CropImageView; first is the rendered
                // bitmap.
                UiRunnable helper = (UiRunnable) second;
                ActivityActionHandler cb3 = (ActivityActionHandler) helper.first;
                Bitmap bitmap = (Bitmap) first;
                CropClickListener cropListener = (CropClickListener) cb3.target;
                try {
                    CropImageView target = cropListener.cropView;
                    Uri uri = cropListener.uri;
                    ExternalMediaCallback callback = new ExternalMediaCallback(cb3, bitmap);
                    // The crop view, bitmap, uri and a callback wrapping the handler and bitmap go
                    // into a kind-9 AnimationTask, which runs on the crop view's executor.
                    AnimationTask task = new AnimationTask(target, bitmap, uri, callback, 9);
                    target.executor.submit(task);
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                CropImageView cropView = (CropImageView) helper.second;
                // This runs outside the try, so a flagged crop view is invalidated even if
                // submitting the task failed.
                if (cropView.shouldInvalidate) {
                    cropView.invalidate();
                }
                break;
            }

            case 13: {
                CropImageView cropView = (CropImageView) second;
                try {
                    // busy is true only while the bitmap renders and the result is posted; the
                    // finally block resets it on both success and failure.
                    cropView.busy.set(true);
                    Bitmap bitmap = CropImageView.renderBitmap(cropView);
                    // The result is posted as kind 12 with this runnable as its second, which is
                    // how case 12 finds the handler and the crop view.
                    cropView.mainHandler.post(new UiRunnable(this, bitmap, 12));
                } catch (Exception e) {
                    ActivityActionHandler handler = (ActivityActionHandler) first;
                    // On failure the error is posted as kind 14, which falls into the default
                    // branch with the handler acting as ErrorCallback. On the main thread nothing
                    // is posted.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        cropView.mainHandler.post(new UiRunnable(handler, 14, e, false));
                    }
                } finally {
                    cropView.busy.set(false);
                }
                break;
            }
        }
    }
}
