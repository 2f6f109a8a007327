/*
 * Runs one short task per click, picked by an action index. The constructor stores a target object
 * and an index. onClick casts the target to the type that index expects and acts on it: starting a
 * call recorder, opening an activity, dismissing a dialog, toggling a view, laying out a radial
 * menu or forwarding a picked GIF. Most branches catch their own exceptions and report them to
 * CrashReporter, so those failures stay inside the handler. Any index outside 0 to 18 reaches the
 * default branch, which treats the target as a GifAdapter.
 */
package app.call;

import app.base2.SessionState;
import app.recorder.CallRecorder;
import app.recorder.PanelParamsBuilder;
import app.storage.ImageLoader;
import app.ui.CallbackDispatcher;
import app.ui.MultiGridAdapter;
import app.ui.ReactionEmojiDialog;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ActionHandler;
import app.dialogs.DialogManager;
import app.story.StoryController;
import app.telbelor.edit.ActionRunner;
import app.telbelor.edit.StoryUploader;
import app.audio.transcode.ActionRunnable;
import app.broadcast.BroadcastBattleView;
import app.broadcast.BroadcastChatAdapter;
import app.broadcast.BroadcastListController;
import app.broadcast.BroadcastSharingController;
import app.broadcast.GroupRowViewHolder;
import app.broadcast.TopListPage;
import app.broadcast.game.ViewMoreIndicator;
import app.broadcast.invite.BroadcastInvitations;
import chat.giphy.GiphyPanel;
import chat.giphy.GifAdapter;
import chat.giphy.GifSelectListener;
import radialmenu.MenuListener;
import radialmenu.MenuPresenter;
import radialmenu.RadialMenuItem;

import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;

import com.giphy.sdk.core.models.Media;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.model.PayoutItem;

import java.util.HashMap;
import java.util.LinkedList;

// Shared click handler; the action index selects what the target object is and what to do with it.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch on every click. It must match the runtime type of target, or the cast in
     * that branch throws ClassCastException.
     */
    public final int action;
    /**
     * Object that the chosen branch casts and acts on. It is fixed at construction and shared by
     * every click on the view.
     */
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                MediaCallActivity activity;

                // The controller only supplies the activity. The recorder itself is cached on the
                // activity, so later clicks reuse it.
                activity = ((MediaCallController) target).activity;
                try {
                    PanelParamsBuilder pb;
                    CallRecorder cRec;
                    Point sSize;
                    int bottom;
                    int width;
                    int left;
                    int top;
                    String lang;

                    // A recorder already stored on the activity is restarted with its earlier
                    // panel settings. Only the first click builds a new one.
                    if ((cRec = activity.callRecorder) != null) {
                        cRec.start();
                    } else {
                        // Panel geometry comes from the screen size. On a 1080x1920 screen, top is
                        // 960, bottom is (1920 - 960) / 3 = 320, width is round(1080 * 0.9) = 972
                        // and left is (1080 - 972) / 2 = 54, so the panel is centred horizontally.
                        sSize = AppUtils.getScreenSize(activity);
                        top = sSize.y / 2;

                        bottom = (sSize.y - top)/3;
                        width = Math.round((float) sSize.x * 0.90f);
                        left = (sSize.x - width)/2;

                        pb = new PanelParamsBuilder();
                        lang = activity.contact.getLanguage();
                        // A contact with a blank language falls back to "en". The user's own
                        // language comes from the session account.
                        pb.language = AppUtils.isBlank(lang) ? "en" : lang;
                        pb.setUserLanguage(SessionState.instance.account.getLanguage());
                        pb.left = left;
                        pb.top = top;
                        pb.width = width;
                        pb.bottom = bottom;
                        cRec = new CallRecorder();
                        cRec.pending = new LinkedList<>();
                        cRec.params = pb;
                        cRec.activity = activity;
                        cRec.screenSize = AppUtils.getScreenSize(activity);
                        // The recorder is stored on the activity before start, so the next click
                        // takes the restart path above.
                        activity.callRecorder = cRec;

                        cRec.start();
                    }
                } catch (Exception e1) {
                    // Any exception while building or starting the recorder is reported and not
                    // rethrown.
                    CrashReporter.instance.reportSafely(e1, true);
                }
                break;
            }
            case 1: {
                BaseActivity ctx;

                ctx = (BaseActivity) target;
                try {
                    ctx.startActivity(new Intent(ctx, VipActivity.class));
                } catch (Exception e1) {
                    CrashReporter.instance.reportSafely(e1, true);
                }
                break;
            }
            case 2: {
                MultiGridAdapter adapter;

                adapter = (MultiGridAdapter) target;
                // Asks the shared image loader held by the main activity to handle this adapter
                // with request code 61. Throwable is caught here, so errors as well as exceptions
                // are reported.
                try {
                    ((ImageLoader) MainActivity.instance.imageLoader).request(adapter, 61, true);
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 3: {
                PayoutItem btn;

                btn = (PayoutItem) target;
                try {
                    StringBuilder sb;

                    sb = new StringBuilder();

                    // Title and description are joined with a newline only when both are present.
                    // A null part is skipped, so two null parts give the dialog empty text.
                    if (btn.getTitle() != null) {
                        sb.append(btn.getTitle());
                    }

                    if (btn.getDescription() != null) {
                        if(sb.length() > 0) {
                            sb.append("\n");
                        }

                        sb.append(btn.getDescription());
                    }

                    DialogManager.showInfoDialog(sb.toString());
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 4: {
                CallRecorder links;

                // Closes the recorder's dialog if one exists. This branch has no try, so a failure
                // here leaves onClick.
                if ((links = (CallRecorder) target).dialog != null) {
                    links.dialog.dismiss();
                }
                break;
            }
            case 5: {
                // Releases image loader resources tied to the story controller's main activity.
                ImageLoader.getInstance().release(((StoryController) target).mainActivity);
                break;
            }
            case 6: {
                ActionRunner ar;
                Exception e;

                ar = (ActionRunner) target;
                try {
                    // The runner is finished through its callback, with no further chunk sent,
                    // when progress is 0, reaches minSize or maxSize, or the uploader is flagged
                    // finished. Example: with minSize 100 and maxSize 500, progress 50 goes on to
                    // upload a chunk and progress 0 finishes.
                    if(ar.uploader.getProgress() == 0 || ar.uploader.getProgress() >= ar.minSize || ar.uploader.getProgress() >= ar.maxSize) {
                        ActionRunner.finish(ar, ar.callback);

                        return;
                    } else if(ar.uploader.finished) {
                        ActionRunner.finish(ar, ar.callback);

                        return;
                    }
                } catch (Exception e1) {
                    // A failure while reading progress is reported, and the branch stops without
                    // uploading or finishing.
                    e = e1;

                    CrashReporter.instance.reportSafely(e, true);
                    break;
                }

                // retVal starts true; if uploadChunk throws it is set to false, so finish is
                // called.
                boolean retVal = true;
                StoryUploader su;

                try {
                    try {
                        // The uploadChunk result decides the outcome: true updates the progress
                        // views, false finishes the runner.
                        retVal = (su = ar.uploader).uploadChunk();
                    } catch (Exception e2) {
                        retVal = false;
                        CrashReporter.instance.reportSafely(e2, true);
                    }

                    if(retVal) {
                        try {
                            // Progress is shown at minSize and then the progress view is hidden.
                            // The hint stays visible only when keepVisible is set.
                            ar.showProgress(ar.minSize);
                            ar.progressView.setVisibility(View.GONE);

                            if (!ar.keepVisible) {
                                ar.hintView.setVisibility(View.GONE);
                            }
                        } catch (Exception e2) {
                            CrashReporter.instance.reportSafely(e2, true);
                        }
                    }

                    if(!retVal) {
                        ActionRunner.finish(ar, ar.callback);
                    }
                } catch (Exception e1) {
                    e = e1;

                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 7: {
                // The battle's gift row opens the gift panel.
                ((BroadcastBattleView) ((ActionRunnable) target).owner).broadcastController.giftController.loadGiftLists();
                break;
            }
            case 8: {
                // Redraws every chat row by reporting a full data change to the adapter.
                try {
                    ((BroadcastChatAdapter) target).notifyDataSetChanged();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 9: {
                BroadcastListController bc;
                Intent i;

                bc = (BroadcastListController) target;
                try {
                    // The intent is built with bc.activity as its context but launched from
                    // hostActivity. The host id travels as an extra, and the host object itself is
                    // put under "PERSON" in the map held by the CallbackTask singleton before
                    // launch.
                    i = new Intent(bc.activity, ProfileActivity.class);
                    i.putExtra("PROFILE_ID", bc.currentBroadcast.getHost().getId());

                    ((HashMap) CallbackTask.getInstance().owner).put("PERSON", bc.currentBroadcast.getHost());
                    bc.hostActivity.startActivity(i);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 10: {
                BroadcastRecorderService holder;

                holder = (BroadcastRecorderService) target;
                try {
                    // Recording stops before the dialog stored in the bottom bar's tag is
                    // dismissed. If that tag is not an AlertDialog, the cast throws after
                    // recording has already stopped, and the exception is only reported.
                    holder.stopRecording();
                    ((AlertDialog) holder.bottomBar.getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 11: {
                try {
                    // The null check keeps a click made before the sharing dialog exists from
                    // throwing.
                    if (((BroadcastSharingController) target).sharingDialog != null) {
                        ((BroadcastSharingController) target).sharingDialog.dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 12: {
                try {
                    ((PopupMenu) target).show();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 13: {
                GroupRowViewHolder holder;

                holder = (GroupRowViewHolder) target;
                try {
                    // Only GONE counts as hidden. An INVISIBLE details layout is therefore
                    // switched to GONE rather than shown.
                    if(holder.detailsLayout.getVisibility() == View.GONE) {
                        holder.detailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.detailsLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;
            }
            case 14: {
                // Closes the list activity that owns the top-list page.
                try {
                    ((TopListPage) target).listActivity.finish();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 15: {
                MenuPresenter viewObj;
                ActionHandler mator;
                int itemMargin;
                int animType;
                Path path;
                int a1;
                int a2;
                int maxRotation;
                float[] pathPoint;
                PathMeasure pathMeasure;

                // closing is true while the menu is open. A click on an open menu dismisses it,
                // and a click on a closed one lays out and adds its items. This branch catches
                // nothing, so its exceptions leave onClick.
                viewObj = (MenuPresenter) target;
                // animType is 1 for an animated menu. It picks the dismiss mode and chooses
                // between animated and direct item placement below.
                animType = viewObj.animated ? 1 : 0;

                if(viewObj.closing) {
                    viewObj.dismiss(animType != 0);
                } else {
                    Point center = viewObj.getCenter();
                    Point itemCoords = viewObj.getCenter();

                    // The arc's bounding square is centred on the menu centre, with gridSize as
                    // its half-side.
                    RectF arc = new RectF(
                            itemCoords.x - viewObj.gridSize,
                            itemCoords.y - viewObj.gridSize,
                            itemCoords.x + viewObj.gridSize,
                            itemCoords.y + viewObj.gridSize
                    );

                    path = new Path();
                    // itemSize serves as the arc's start angle in degrees and spacing - itemSize
                    // as its sweep, so items run from itemSize to spacing degrees; a negative
                    // sweep runs the other way. Example: itemSize 0 and spacing 180 give a half
                    // circle with maxRotation 180.
                    a1 = viewObj.itemSize;
                    a2 = viewObj.spacing - a1;

                    path.addArc(arc, a1, a2);

                    pathMeasure = new PathMeasure(path, false);
                    pathPoint = new float[]{0f, 0f};
                    maxRotation = Math.abs(a2);
                    int numItems = viewObj.items.size();

                    // An open arc places items on both ends, so spread over one gap less
                    if(maxRotation < 360 && numItems > 1) {
                        numItems -= 1;
                    }

                    for (itemMargin = 0; itemMargin < viewObj.items.size(); ++itemMargin) {
                        // Each item sits at an equal fraction of the arc length. With 4 items on a
                        // half circle, numItems becomes 3, so items land at 0, 1/3, 2/3 and the
                        // full length, covering both ends.
                        float distance = pathMeasure.getLength() * (float)itemMargin / (float)numItems;
                        // The arc point is the item's centre. offsetX and offsetY move it back by
                        // half of distance and angle, which serve as the button's width and height
                        // in the layout params below.
                        pathMeasure.getPosTan(distance, pathPoint, (float[])null);

                        ((RadialMenuItem) viewObj.items.get(itemMargin)).offsetX = (int)pathPoint[0] - ((RadialMenuItem) viewObj.items.get(itemMargin)).distance / 2;
                        ((RadialMenuItem) viewObj.items.get(itemMargin)).offsetY = (int)pathPoint[1] - ((RadialMenuItem) viewObj.items.get(itemMargin)).angle / 2;
                    }

                    // Animated opening needs an animator that is not running. While it runs, the
                    // click is ignored entirely and closing stays unchanged.
                    if (animType != 0 && (mator = (ActionHandler) viewObj.animator) != null) {
                        if(mator.animating) {
                            return;
                        }

                        for (a1 = 0; a1 < viewObj.items.size(); a1++) {
                            // Every item button must be detached before it is added here.
                            // Otherwise a RuntimeException leaves onClick.
                            if (((RadialMenuItem) viewObj.items.get(a1)).button.getParent() != null) {
                                throw new RuntimeException("All of the sub action items have to be independent from a parent.");
                            }

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((RadialMenuItem) viewObj.items.get(a1)).distance, ((RadialMenuItem) viewObj.items.get(a1)).angle, 51);

                            // In the animated path, each button starts stacked on the menu centre.
                            // Then the animator is started with that centre point.
                            params.setMargins(
                                    center.x - ((RadialMenuItem) viewObj.items.get(a1)).distance / 2,
                                    center.y - ((RadialMenuItem) viewObj.items.get(a1)).angle / 2,
                                    0,
                                    0
                            );

                            ((ViewGroup) viewObj.getContentView()).addView(((RadialMenuItem) viewObj.items.get(a1)).button, params);
                        }

                        mator.animateClose(center);
                    } else {
                        // Without animation, buttons are placed straight at their arc offsets.
                        for (a1 = 0; a1 < viewObj.items.size(); a1++) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(((RadialMenuItem) viewObj.items.get(a1)).distance, ((RadialMenuItem) viewObj.items.get(a1)).angle, 51);
                            params.setMargins(((RadialMenuItem) viewObj.items.get(a1)).offsetX, ((RadialMenuItem) viewObj.items.get(a1)).offsetY, 0, 0);

                            ((RadialMenuItem) viewObj.items.get(a1)).button.setLayoutParams(params);
                            ((ViewGroup) viewObj.getContentView()).addView(((RadialMenuItem) viewObj.items.get(a1)).button, params);
                        }
                    }

                    // Set only after the items are added, so the next click takes the dismiss
                    // path.
                    viewObj.closing = true;

                    // The listener, if any, is told via onStart once the items are in place.
                    if (viewObj.listener != null) {
                        ((MenuListener) viewObj.listener).onStart();
                    }
                }
                break;
            }
            case 16: {
                ViewMoreIndicator vmi;

                vmi = (ViewMoreIndicator) target;
                try {
                    Point refPoint;
                    int panelSize;
                    int posY;
                    int posX;
                    int oy;

                    // The reaction dialog is created on first use and kept on the indicator for
                    // later clicks.
                    if (vmi.panelHolder == null) {
                        vmi.panelHolder = new ReactionEmojiDialog(vmi.activity);
                    }

                    refPoint = AppUtils.getViewCenter(vmi.icon);
                    oy = refPoint.y;
                    // Example for the vertical offset: icon centre y 1500 on a 1920 px screen,
                    // where 300 dp is 900 px and 80 dp is 240 px. posY is 600, raised to the
                    // half-screen 960, then becomes 1920 - 960 - 240 = 720, counted from the
                    // screen's bottom edge.
                    posY = (oy - AppUtils.dpToPx(vmi.activity, 300));

                    if (posY < vmi.screenSize.y / 2) {
                        posY = vmi.screenSize.y / 2;
                    }

                    panelSize = vmi.screenSize.y;
                    posY = panelSize - posY - AppUtils.dpToPx(vmi.activity, 80);
                    posX = refPoint.x;

                    // The dialog receives the icon's x, its centre y and the computed offset. It
                    // reports back through a CallbackDispatcher built with this listener and code
                    // 29.
                    vmi.panelHolder.show(posX, oy, posY, 4, null, new CallbackDispatcher(this, 29));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);

                }
                break;
            }
            case 17: {
                try {
                    String url;

                    // The trimmed text is opened as a URL only when it is not blank, so an entry
                    // of spaces does nothing.
                    if (!AppUtils.isBlank((url = ((AppCompatEditText) target).getText().toString().trim()))) {
                        AppUtils.openUrl(url, null, null);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 18: {
                // Closes the invitations dialog. A null dialog throws inside the try and is only
                // reported.
                try {
                    ((BroadcastInvitations) target).dialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            default: {
                GifAdapter ga;
                Media media;

                ga = (GifAdapter) target;
                try {
                    // The GIF's Media comes from the clicked view's tag, so each item view must
                    // carry its Media there.
                    media = (Media) v.getTag();
                    GiphyPanel panel = ga.panel;

                    try {
                        GifSelectListener listener = panel.listener;

                        // A registered listener takes the GIF. Without one, the panel's host sends
                        // it directly. In both cases the icons row is shown again.
                        if (listener != null) {
                            listener.onGifSelected(media);
                        } else {
                            panel.host.sendGif(media);
                        }

                        panel.iconsLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e1) {
                        CrashReporter.instance.reportSafely(e1, true);
                    }

                    // History is saved even when delivery failed, because the inner catch lets the
                    // flow go on. It is skipped only if reading the tag or the panel throws.
                    GifAdapter.saveToHistory(ga, media);
                } catch (Exception er) {
                    CrashReporter.instance.reportSafely(er, true);
                }
            }
        }
    }
}
