/*
 * Serves as a single callback object for many unrelated screens. It implements many listener
 * interfaces, and the int kind chosen by the constructor decides which branch runs inside the
 * shared switch methods (handleCallback, onComplete2, onDrawableReady, onBitmapReady, seekTo,
 * onEmpty, openPicker). Three untyped slots, owner, helper and payload, carry the objects a kind
 * works on, and each method casts them to the type it expects, so a task must be built with slot
 * contents that match how it will be called. A lazily created shared instance keeps the
 * MainActivity in payload and one HashMap in owner for app-wide use. Static and instance helpers
 * cover screen transitions, shared-content intake, media calls, the word-game XML that
 * buildWordGameXml writes and parseWordGame reads back, an offscreen GL filter pass and tracked
 * downloads.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.LoginTask;
import app.base2.TaskProgressDialog;
import app.base2.SessionState;
import app.effect.SaveResultRunnable;
import app.effect.SessionHandle;
import app.util.CrashReporter;
import app.effect.FilterProgram;
import app.effect.FrameRenderer;
import chat.giphy.GiphyClient;
import chat.giphy.MediaCallback;
import helpers.ValueUtils;
import app.chat.image.DrawableCallback;
import app.telbelor.edit.PlaybackControl;
import app.telbelor.edit.StoryUploader;
import app.telbelor.edit.VideoEdits;
import app.telbelor.edit.StoryItem;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastListFragment;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.MatchState;
import app.mediaedit.MediaClipList;
import app.mediaedit.MediaTaskRunner;
import app.mediaedit.ProcessTask;
import popup.DismissListener;
import popup.PopupView;
import app.chat.image.LocalPhotoPicker;
import puzzle.MediaListener;
import animation.reaction.BroadcastEffects;
import animation.reaction.UiTask;
import app.chat.request.ActionCallback;
import app.call.CacheFileManager;
import app.call.UiTaskRunnable;
import app.story.StoryPagerAdapter;
import app.story.UiUpdateTask;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.GameState;
import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.QuestionEntry;
import app.broadcast.game.ScoreEntry;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BroadcastServiceConnection;
import com.mobile.eris.activity.CallbackRunner;
import com.mobile.eris.activity.ConditionalCallRunnable;
import com.mobile.eris.activity.ExternalSharingActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.activity.TelbeLorPickerActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.misc.ApplicationExt;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BroadcastInfo;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.MediaItem2;
import com.mobile.eris.model.MediaItemList;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.RelationListPresenter;
import com.mobile.eris.profile.UpdateUserFragment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;

import net.ossrs.yasea.IStreamOperation;

import org.webrtc.GlUtil;

import pl.droidsonroids.gif.GifImageView;

/**
 * Each interface method is an entry point reached from other code; PlaybackControl's start and
 * stop forward to onComplete2 and handleCallback, so a media job's completion and failure land in
 * the same kind switches as the other completions.
 */
public class CallbackTask
        implements AsyncCallback, PickerCallback, BitmapCallback, DrawableCallback, MediaListener,
                   IStreamOperation, CompletionListener, ActionCallback, CompletionHandler, DismissListener, PlaybackControl {
    /**
     * Filled on the first getInstance call; other code reaches the MainActivity through
     * getInstance().payload and the app-wide map through getInstance().owner.
     */
    public static CallbackTask instance;
    public static CallbackTask sharedInstance;
    /**
     * Fixed at construction and read by every switch-based callback. The switches name kinds 2, 3,
     * 4, 7, 9, 15, 16 and 17 explicitly; any other value takes each switch's default branch, so
     * one kind can mean different things in different methods.
     */
    public final int kind;
    /**
     * Kind 13 stores a FrameRenderer here, kind 26 a HashSet, kind 8 the ServerResponse and the
     * shared instance its HashMap; elsewhere it is cast to whatever the calling method needs, such
     * as a BroadcastWordGame or a LiveVideoBroadcastActivity.
     */
    public Object owner;
    /**
     * Can change after construction: drawTexture clears a pending FilterProgram once installed,
     * ensureGameHelper fills it with a LocalPhotoPicker, and enqueueDownload keeps its poll Timer
     * here.
     */
    public Object helper;
    /**
     * buildWordGameXml puts its list of already-written player ids here for the length of one pass
     * and sets it back to null at the end; the shared instance keeps the MainActivity here through
     * setPayload.
     */
    public Object payload;
    /**
     * Other names callers read on the shared instance: the first five for payload (the
     * MainActivity), the rest for owner (the shared map). setPayload writes payload and its
     * names together; owner's names are given the one map when the shared instance is made.
     */
    public Object activity;
    public Object currentActivity;
    public Object mainActivity;
    public Object context;
    public Object appContext;
    public Object params;
    public Object sharedObjects;
    public Object cache;
    public Object dataMap;
    public Object sharedData;
    public Object values;
    public Object objects;
    public Object taskData;
    public Object cacheObjects;
    public Object cacheMap;
    public Object attributes;
    public Object sessionData;

    /**
     * Leaves all three slots null; getInstance fills them afterwards for the shared instance.
     */
    public CallbackTask(int kind) {
        this.kind = kind;
    }

    /**
     * The boolean argument is not stored; the three objects go to owner, helper and payload in
     * that order.
     */
    public CallbackTask(int kind, Object owner, Object helper, Object payload, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.helper = helper;
        this.payload = payload;
    }

    /**
     * Fills the same slots as the five-argument constructor, but payload comes first in the
     * argument list, so the argument order must match the kind's expectations.
     */
    public CallbackTask(Object payload, int kind, Object owner, Object helper) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
        this.helper = helper;
    }

    /**
     * Kind 13, the GL filter task: a fresh FrameRenderer as owner, the Handler as payload, and the
     * FilterProgram as helper, where drawTexture treats it as pending and installs it on its next
     * call.
     */
    public CallbackTask(Handler handler, FilterProgram program) {
        this.kind = 13;
        this.owner = new FrameRenderer();
        this.payload = handler;
        this.helper = program;
    }

    /**
     * Kind 26 starts with an empty HashSet as owner and nothing else.
     */
    public CallbackTask() {
        this.kind = 26;
        this.owner = new HashSet<>();
    }

    /**
     * Kind 8 holds what openPicker's default branch needs to start a broadcast viewer: the
     * fragment for a Context, the server response with the broadcast info, and MainActivity to
     * start from.
     */
    public CallbackTask(BroadcastListFragment fragment, ServerResponse serverResponse, MainActivity mainActivity) {
        this.kind = 8;
        this.helper = fragment;
        this.owner = serverResponse;
        this.payload = mainActivity;
    }

    private void reset() {
    }

    /**
     * Restarts the app process through ProcessPhoenix; a failure is reported through CrashReporter
     * instead of being thrown to the caller.
     */
    public static void restartApp(Activity activity) {
        try {
            ProcessPhoenix.triggerRebirth(activity);
        } catch (Exception throwable) {
            CrashReporter.reportSafely(throwable, true);
        }
    }

    public static void openLocationMap(Double latitude, Double longitude) {
        showLocationOnMap(latitude, longitude);
    }

    /** Brings the screen of the given class to the front, starting it when it is not running. */
    public static void openActivity(Activity from, Class<?> screen) {
        Intent intent = new Intent(from, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        from.startActivity(intent);
    }

    /** The name BaseActivity calls applyActivityTransition by. */
    public static boolean handleActivityEnter(BaseActivity activity, Intent intent, boolean entering) {
        return applyActivityTransition(activity, intent, entering);
    }

    /**
     * Always opens the map from the activity at the top of ActivityStack, in view-only mode, with
     * the coordinates in the LAT and LNG extras.
     */
    public static void showLocationOnMap(Double latitude, Double longitude) {
        Intent intent = new Intent(ActivityStack.getTopActivity(), LocationMapActivity.class);
        intent.putExtra("LAT", latitude);
        intent.putExtra("LNG", longitude);
        intent.putExtra("MAP_ONLY_VIEW", true);
        ActivityStack.getTopActivity().startActivity(intent);
    }

    /**
     * Resolves the player of one XML fragment s2. If s2 carries a wg_uqr reference id, the full
     * profile is read from the wg_bc element with that id in the whole document s; if there is no
     * reference or that element is empty, s2 itself is parsed as a profile. For example, s2
     * holding <wg_uqr>42</wg_uqr> makes it read <wg_bc42> from s. It is the reading side of
     * appendBuyer and buildUserQuestionXml.
     */
    public static ChatMessage2 parseBuyerGroup(final String s, final String s2) {
        final String h = AppUtils.getTagValue(0, s2, "wg_uqr");
        if (AppUtils.isNotEmpty(h)) {
            final String h2 = AppUtils.getTagValue(0, s, "wg_bc" + h);
            if (!AppUtils.isEmpty(h2)) {
                return AppUtils.parseProfile(h2, "wg");
            }
        }
        return AppUtils.parseProfile(s2, "wg");
    }

    // Writes each player only once; later references use the <wg_uqr> id.
    public static void appendBuyer(final StringBuffer sb,
                                   final ArrayList list,
                                   final ChatMessage2 player) {
        // The id list is shared by every call in one buildWordGameXml pass; the id is added only
        // after the element is written. For example, player 42 yields <wg_bc42>, then its profile
        // XML, then </wg_bc42>, and any later call for player 42 in the same pass adds nothing.
        if (player != null && !list.contains(player.getId())) {
            final String string = "wg_bc" + player.getId();
            sb.append("<" + string + ">");
            sb.append(AppUtils.toXml(player, "wg"));
            sb.append("</" + string + ">");
            list.add(player.getId());
        }
    }

    public static void setSecureFlag(BaseActivity activity, boolean b) {
        // The same value 8192 serves as both flag and mask, so true sets that one window flag bit
        // and false clears that bit alone.
        if (b) {
            activity.getWindow()
                    .setFlags(8192, 8192);
        } else {
            activity.getWindow()
                    .clearFlags(8192);
        }
    }

    /**
     * Returns true only when it marked or played a transition for the live-broadcast or top-list
     * screens. entering=true always plays the enter animation and returns false. With an outgoing
     * intent, when either the current activity or the intent's target is one of those two screens,
     * the intent gets the activity_enter_show_animation marker. Without an intent, an activity
     * that was itself started with that marker plays the exit animation. Exceptions are reported
     * and give false.
     */
    public static boolean applyActivityTransition(BaseActivity activity, Intent intent, boolean entering) {
        try {
            if (entering) {
                activity.overridePendingTransition(R.anim.activity_enter_show_animation, R.anim.activity_enter_hide_animation);
                return false;
            }
            if (intent != null) {
                String className;
                // Implicit intents have no component, so the class name stays null and only the
                // two instanceof checks can match.
                if (intent.getComponent() != null && intent.getComponent().getClassName() != null) {
                    className = intent.getComponent().getClassName();
                } else {
                    className = null;
                }
                if (activity instanceof LiveVideoBroadcastActivity || activity instanceof TopListActivity
                        || LiveVideoBroadcastActivity.class.getName().equals(className)
                        || TopListActivity.class.getName().equals(className)) {
                    intent.putExtra("activity_enter_show_animation", true);
                    return true;
                }
            } else if (activity.getIntent() != null
                    && activity.getIntent().getBooleanExtra("activity_enter_show_animation", false)) {
                activity.overridePendingTransition(R.anim.activity_exit_show_animation, R.anim.activity_exit_hide_animation);
                return true;
            }
        } catch (Exception throwable) {
            CrashReporter.reportSafely(throwable, true);
        }
        return false;
    }

    /**
     * On first use one HashMap becomes owner and every map alias field, so a put through any alias
     * is seen through all of them; payload and its aliases stay null until a caller passes the
     * MainActivity to setPayload.
     */
    public static CallbackTask getInstance() {
        if (CallbackTask.instance == null) {
            CallbackTask created = new CallbackTask(0);
            new HashMap<>();
            created.owner = new HashMap<>();
            // These names all point at the one map object, not at copies.
            created.params = created.sharedObjects = created.cache = created.dataMap = created.sharedData = created.owner;
            created.values = created.objects = created.taskData = created.cacheObjects = created.cacheMap = created.owner;
            created.attributes = created.sessionData = created.owner;
            // Casts of getInstance().payload to MainActivity elsewhere depend on a later
            // setPayload call having stored it.
            created.setPayload(null);
            CallbackTask.instance = created;
        }
        return CallbackTask.instance;
    }

    public void setPayload(Object payload) {
        // Keeps payload and its five alias fields in step; assigning payload directly would leave
        // the aliases holding the old value.
        this.payload = payload;
        this.activity = payload;
        this.currentActivity = payload;
        this.mainActivity = payload;
        this.context = payload;
        this.appContext = payload;
    }

    /**
     * True when a file Uri, or one without a scheme, resolves to the app's data directory or
     * anything below it. Canonical paths collapse '..' segments and symlinks, so
     * '<dataDir>/sub/../f' becomes '<dataDir>/f' and still matches. Other schemes and Uris without
     * a path give false. An exception while resolving gives true, so the caller drops a path it
     * cannot resolve.
     */
    private static boolean isPrivateFileUri(final Context context, final Uri uri) {
        final String scheme = uri.getScheme();
        // Reads as (scheme set and not file) or no path; a null scheme with a path goes on to the
        // path check.
        if (scheme != null && !"file".equalsIgnoreCase(scheme) || uri.getPath() == null) {
            return false;
        }
        try {
            final String path = new File(uri.getPath()).getCanonicalPath();
            final String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // Adding the separator keeps a sibling directory such as '<dataDir>2/x' from matching
            // by prefix alone.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (Exception ex) {
            return true;
        }
    }

    // Copies shared content into temporary files and returns their paths as Uris.
    public static ArrayList parseSharedUris(final BaseActivity baseActivity, final Intent intent, final boolean b) {
        // A share without a MIME type gives null, not an empty list.
        final String type = intent.getType();
        if (type == null) {
            return null;
        }
        // On copying, only image types use the image cache file; every other type, video included,
        // goes to a video cache file.
        final boolean startsWith = type.startsWith("image/");
        final boolean startsWith2 = type.startsWith("video/");
        final boolean startsWith3 = type.startsWith("text/");
        final ArrayList list = new ArrayList();
        final ArrayList copiedUris = new ArrayList();
        // Only ExternalSharingActivity takes shares from other apps; the contact list gets the
        // app's own copies from it, which lie in its private storage.
        final boolean fromOutside = baseActivity instanceof ExternalSharingActivity;
        // Because && binds tighter than ||, b=true skips both the action check and the type check.
        // Otherwise only SEND or SEND_MULTIPLE with an image, video or text type gets in.
        if (b || ("android.intent.action.SEND".equals(intent.getAction())
                || "android.intent.action.SEND_MULTIPLE".equals(intent.getAction()))
                && (startsWith || startsWith2 || startsWith3)) {
            if (startsWith3) {
                String trim;
                if (intent.getExtras() != null) {
                    trim = intent.getStringExtra("android.intent.extra.TEXT").trim();
                } else {
                    trim = null;
                }
                if (trim != null && trim.contains("http")) {
                    if (!trim.startsWith("http")) {
                        final String trim2 = trim.substring(trim.indexOf("http"));
                        trim = (trim2.indexOf(" ") != -1 ? trim2.substring(0, trim2.indexOf(" ")) : trim2).trim();
                    }
                    list.add(Uri.parse(trim));
                    return list;
                }
            } else {
                // Both the single STREAM extra and the STREAM list are read, so a sender that
                // fills both contributes entries from each.
                final Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.STREAM");
                // Only when called from ExternalSharingActivity are Uris that resolve into this
                // app's private storage dropped; other screens keep them.
                if (parcelableExtra != null && parcelableExtra instanceof Uri && !(fromOutside && isPrivateFileUri(baseActivity, (Uri) parcelableExtra))) {
                    list.add((Uri) parcelableExtra);
                }
                final ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (parcelableArrayListExtra != null) {
                    for (Object item : parcelableArrayListExtra) {
                        // List items that are not Uris pass this filter and are added as they are.
                        if (!fromOutside || !(item instanceof Uri) || !isPrivateFileUri(baseActivity, (Uri) item)) {
                            list.add(item);
                        }
                    }
                }
            }
        }
        // When sharing_realpaths is the string "true", the collected Uris are returned without
        // copying.
        if (intent.getExtras() != null && "true".equals(intent.getExtras().getString("sharing_realpaths"))) {
            return list;
        }
        if (list.size() > 0) {
            // n numbers the temp files from 0 in list order, so the second Uri is copied to
            // temp_external_sharing_file_1.
            int n = 0;
            for (Uri next : (ArrayList<Uri>) list) {
                final int n2 = n + 1;
                final String name = "temp_external_sharing_file_" + n;
                String path;
                if (startsWith) {
                    path = CacheFileManager.getImageFile(name).getAbsolutePath();
                } else {
                    path = CacheFileManager.getVideoFile(name).getAbsolutePath();
                }
                FileInputStream input = null;
                FileOutputStream output = null;
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    // Opening through the ContentResolver lets content Uris from other apps be
                    // read as a stream.
                    parcelFileDescriptor = baseActivity.getContentResolver().openFileDescriptor(next, "r");
                    if (parcelFileDescriptor != null) {
                        final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        input = new FileInputStream(fileDescriptor);
                        output = new FileOutputStream(path);
                        final byte[] buffer = new byte[4096];
                        while (true) {
                            final int read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                    }
                } catch (Exception throwable) {
                    // Any failure while copying clears the path, so the fallback below can try the
                    // Uri's real path instead.
                    CrashReporter.reportSafely(throwable, false);
                    path = null;
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                        if (parcelFileDescriptor != null) {
                            parcelFileDescriptor.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (path == null) {
                    // Fallback when the copy failed: AppUtils.getRealPath is asked for a path of
                    // the Uri, and a null result drops that Uri from the output.
                    path = AppUtils.getRealPath(baseActivity, next);
                }
                if (path != null) {
                    // The results are plain file paths parsed as Uris, not content Uris.
                    copiedUris.add(Uri.parse(path));
                }
                n = n2;
            }
        }
        return copiedUris;
    }

    /**
     * For call types CAA and CAV, the call goes ahead only when the account's RECEIVE_MEDIA_CALL
     * notification check passes; other types skip that check. The call screen is started when
     * newCall is false or a paused call is being resumed, but never over the live broadcast
     * screen. Exceptions are reported, not thrown.
     */
    public static void startMediaCall(Booking person, String callType,
                                      boolean newCall) {
        try {
            if (!"CAA".equals(callType) && !"CAV".equals(callType)
                    || UpdateUserFragment.getInstance().checkForNotification(SessionState.DEFAULT.account.getOptions(), "RECEIVE_MEDIA_CALL")) {
                MediaCallActivity callActivity = ActivityStack.findActivityByClass(MediaCallActivity.class);
                Booking current;
                boolean b2;
                // An open call screen with a different booking id is ended before anything else;
                // the bookings are compared by id, not by object.
                if (callActivity != null && (current = callActivity.contact) != null && person != null && current.getBookingId() != null
                        && !callActivity.contact.getBookingId().equals(person.getBookingId())) {
                    callActivity.endCall();
                    b2 = false;
                } else if (callActivity != null && callActivity.paused) {
                    person = callActivity.contact;
                    b2 = true;
                } else {
                    b2 = false;
                }
                if (!newCall || b2) {
                    final BaseActivity activity = ActivityStack.getTopActivity();
                    if (!(activity instanceof LiveVideoBroadcastActivity)) {
                        final Intent intent = new Intent(activity, MediaCallActivity.class);
                        if (b2) {
                            intent.setFlags(67239936);
                        }
                        intent.putExtra("PERSON", person);
                        intent.putExtra("CALL_TYPE", callType);
                        ActivityStack.getTopActivity().startActivity(intent);
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.reportSafely(ex, true);
        }
    }

    public static void log(final String s,
                           final Object... array) {
        String.format(Locale.US, s, array);
    }

    /**
     * Sends the first activity's task to the back, then moves to the front every app task whose
     * root activity class equals the second activity's class. A null argument makes it do nothing.
     */
    public static void bringActivityToFront(BaseActivity baseActivity, BaseActivity baseActivity2) {
        if (baseActivity == null || baseActivity2 == null) return;
        ActivityManager am = (ActivityManager) baseActivity2.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            baseActivity.moveTaskToBack(false);
            for (ActivityManager.AppTask task : tasks) {
                Intent baseIntent = task.getTaskInfo().baseIntent;
                if (baseActivity2.getClass().getName().equals(baseIntent.getComponent().getClassName())) {
                    task.moveToFront();
                }
            }
        }
    }

    public void sendVsCommand(final String s, final Long n) {
        // owner must be a BroadcastPanel. Only the broadcast's owner sends. With no target id the
        // command goes to the broadcast's own profile id, otherwise to n, with code 450 in both
        // cases.
        final BroadcastPanel broadcastFragment = (BroadcastPanel) this.owner;
        if (broadcastFragment.isOwner()) {
            if (n == null) {
                final BroadcastMessageHandler controller = broadcastFragment.requestManager;
                controller.sendCommand(broadcastFragment.broadcast.getProfileId(), s, 450);
                return;
            }
            broadcastFragment.requestManager.sendCommand(n, s, 450);
        }
    }

    public void sendVsUpdate(final Long n, final MatchState matchState, final int i) {
        final StringBuilder sb = new StringBuilder();
        final StringBuilder sb2 = new StringBuilder();
        // Built with AppUtils.tag: an update action, the battle id only when a match state is
        // given, and the status, all nested in one vs element.
        sb2.append(AppUtils.tag("vs_action", "update"));
        if (matchState != null) {
            sb2.append(AppUtils.tag("vs_bid", String.valueOf(matchState.battleId)));
        }
        sb2.append(AppUtils.tag("vs_status", String.valueOf(i)));
        sb.append(AppUtils.tag("vs", sb2.toString()));
        this.sendVsCommand(sb.toString(), n);
    }

    public void sendWinnerDiamond(final Long n, final Long n2, final int n3) {
        // Same vs envelope with the winnerdiamond action, the sender and receiver profile ids and
        // the amount; n is null here, so it goes to the broadcast's own profile id.
        this.sendVsCommand("" + AppUtils.tag("vs",
                AppUtils.tag("vs_action", "winnerdiamond") + AppUtils.tag("vs_fromProfileId", String.valueOf(n))
                + AppUtils.tag("vs_toProfileId", String.valueOf(n2)) + AppUtils.tag("vs_amount", String.valueOf(n3))), null);
    }

    public boolean submitAnswer(final int n, final Long n2) {
        // payload is the BroadcastWordGame, owner the LiveVideoBroadcastActivity, and helper a
        // LocalPhotoPicker created on demand. n <= 0 deletes item n2 through
        // app.util3.AppUtils.deleteMediaItems, hands the returned array to the picker's listener,
        // calls onRoundEnd(2, true) and returns true. A positive n updates the item's date by n.
        // If n2 is also the game's current photo, that photo's date becomes
        // DateUtils.timestampAfterDays(n). Every other outcome, exceptions included, returns
        // false.
        final BroadcastWordGame broadcastWordGame = (BroadcastWordGame) this.payload;
        try {
            this.ensureGameHelper();
            if (n <= 0) {
                final LocalPhotoPicker localPhotoPicker = (LocalPhotoPicker) this.helper;
                ArrayList list = new ArrayList<>();
                list.add(n2);
                final MediaItem2[] items = app.util3.AppUtils.deleteMediaItems(localPhotoPicker.mediaType, localPhotoPicker.sessionKey, list);
                localPhotoPicker.listener.onItemsChanged(items);
                ((LiveVideoBroadcastActivity) this.owner).broadcastController.getPrivateRequestHelper().onRoundEnd(2, true);
                return true;
            }
            ((LocalPhotoPicker) this.helper).updateItemDate(n, n2);
            final MediaItem2 current = broadcastWordGame.gameMode.photo;
            if (current != null && n2.equals(current.getId())) {
                broadcastWordGame.gameMode.photo.setDate(DateUtils.timestampAfterDays(n).getTime());
                return false;
            }
        } catch (Exception ex) {
            CrashReporter.reportSafely(ex, true);
        }
        return false;
    }

    public void drawTexture(final byte[] array,
                            final int n,
                            final int n2,
                            final ByteBuffer byteBuffer) {
        // One filter pass on a CPU frame: the array is uploaded as texture contents, drawn with
        // the current FilterProgram into an offscreen framebuffer, and read back into byteBuffer.
        // It must run with the GL context current. A pending program in helper replaces the
        // current one first: the old one is marked uninitialized and deleted, the new one
        // initialized, and helper cleared so the swap happens only once.
        final FilterProgram pending = (FilterProgram) this.helper;
        final FrameRenderer renderer = (FrameRenderer) this.owner;
        if (pending != null) {
            final FilterProgram previous = renderer.program;
            renderer.program = pending;
            if (previous != null) {
                previous.initialized = false;
                GLES20.glDeleteProgram(previous.programId);
            }
            renderer.program.init();
            renderer.program.setSize(n, n2);
            this.helper = null;
        }
        // setSize runs on every frame, so a size change reaches the program even when no swap
        // happens.
        renderer.program.setSize(n, n2);
        // Zero width or height throws before any texture or framebuffer is created for it.
        if (n == 0 || n2 == 0) {
            throw new IllegalArgumentException("invalid size of texture");
        }
        // Texture storage and the framebuffer attachment are rebuilt only when the frame size
        // changes, and the texture and framebuffer ids are created once and reused. For example,
        // frames at 640x480 followed by 640x480 skip this block, while a switch to 1280x720
        // reallocates the texture at the new size.
        if (renderer.width != n || renderer.height != n2) {
            if (renderer.textureId == 0) {
                renderer.textureId = GlUtil.generateTexture(3553);
            }
            if (renderer.framebufferId == 0) {
                final int[] array2 = new int[1];
                GLES20.glGenFramebuffers(1, array2, 0);
                renderer.framebufferId = array2[0];
            }
            renderer.width = n;
            renderer.height = n2;
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, renderer.textureId);
            // Storage is allocated with no pixel data; each frame's pixels come through
            // glTexSubImage2D below.
            GLES20.glTexImage2D(3553, 0, 6408, renderer.width, renderer.height, 0, 6408, 5121, null);
            GLES20.glBindTexture(3553, 0);
            GLES20.glBindFramebuffer(36160, renderer.framebufferId);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, renderer.textureId, 0);
            // Any status other than the expected value unbinds the framebuffer and throws, with
            // the status number appended to the message.
            final int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
            if (glCheckFramebufferStatus != 36053) {
                GLES20.glBindFramebuffer(36160, 0);
                throw new IllegalStateException(ValueUtils.appendIntToString(glCheckFramebufferStatus, "Framebuffer not complete, status: "));
            }
            GLES20.glBindFramebuffer(36160, 0);
        }
        GLES20.glBindFramebuffer(36160, renderer.framebufferId);
        GLES20.glBindTexture(3553, renderer.textureId);
        // The array must hold a full n by n2 frame in the format given here.
        GLES20.glTexSubImage2D(3553, 0, 0, 0, n, n2, 6408, 5121, ByteBuffer.wrap(array));
        renderer.program.draw(renderer.textureId, FrameRenderer.vertexBuffer, FrameRenderer.textureBuffer);
        // byteBuffer must have room for the whole frame; it receives the filtered pixels from the
        // framebuffer that is still bound.
        GLES20.glReadPixels(0, 0, n, n2, 6408, 5121, byteBuffer);
        GLES20.glBindFramebuffer(36160, 0);
        GLES20.glBindTexture(3553, 0);
    }

    public void restartActivity(LiveVideoBroadcastActivity activity,
                                Class<?> cls) {
        try {
            Intent intent;
            if (activity.getClass().getName().equals(cls.getName())) {
                if (activity.enteredPictureInPicture) {
                    bringActivityToFront((MainActivity) this.payload, activity);
                }
                intent = new Intent(activity, cls);
            } else {
                if (activity.enteredPictureInPicture) {
                    bringActivityToFront(activity, (MainActivity) this.payload);
                }
                intent = new Intent((MainActivity) this.payload, cls);
            }
            // In picture-in-picture the intent is started only above API level R; at R or below
            // the task moves above are the only reordering.
            if (!activity.enteredPictureInPicture || Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        } catch (Exception throwable) {
            CrashReporter.reportSafely(throwable, true);
        }
    }

    public void stopBroadcastService(BaseActivity activity) {
        // owner may hold the LiveVideoBroadcastActivity. Its service is unbound only when
        // serviceConnection is set, serviceConnectionListener is set and BroadcasterService is
        // running. An unbind error is printed and does not prevent the second step, which stops
        // the service through the given activity while it still runs.
        try {
            LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) this.owner;
            if (broadcastActivity != null) {
                try {
                    if (broadcastActivity.serviceConnection != null) {
                        BroadcastServiceConnection connection = broadcastActivity.serviceConnectionListener;
                        if (connection != null && AppHelper.isServiceRunning(broadcastActivity, BroadcasterService.class)) {
                            broadcastActivity.unbindService(connection);
                        }
                    }
                } catch (Exception throwable) {
                    throwable.printStackTrace();
                }
            }
            if (AppHelper.isServiceRunning(activity, BroadcasterService.class)) {
                activity.stopService(new Intent(activity, BroadcasterService.class));
            }
        } catch (Exception throwable) {
            CrashReporter.reportSafely(throwable, true);
        }
    }

    public String buildUserQuestionXml(final ChatMessage2 player) {
        // While buildWordGameXml has its written-id list in payload, a player already written in
        // the wg_uql section is emitted as a short wg_uqr id reference. Otherwise, including
        // whenever payload is null, the full profile XML is written. parseBuyerGroup resolves
        // either form.
        final ArrayList written = (ArrayList) this.payload;
        if (written != null && written.contains(player.getId())) {
            return "<wg_uqr>" + player.getId() + "</wg_uqr>";
        }
        return AppUtils.toXml(player, "wg");
    }

    public String buildWordGameXml(final boolean b) {
        // Writes the game in owner (a BroadcastWordGame, with an EmojiPuzzle in helper) in the
        // flat wg_ tag format that parseWordGame reads. Header tags are always written, and puzzle
        // timing and category only while puzzle.loaded is set. With b true the full state follows:
        // a wg_uql block holding each referenced player's profile once, then the replies, winners,
        // buyers, visible answer stack and waiting queue, which refer to players by id.
        final StringBuffer sb = new StringBuffer();
        final BroadcastWordGame broadcastWordGame = (BroadcastWordGame) this.owner;
        final Long id = broadcastWordGame.gameState.id;
        sb.append("<wg_id>" + broadcastWordGame.gameState.id + "</wg_id>");
        sb.append("<wg_question>" + broadcastWordGame.gameState.question + "</wg_question>");
        sb.append("<wg_answer>" + broadcastWordGame.gameState.input + "</wg_answer>");
        sb.append("<wg_answered>" + broadcastWordGame.gameState.answer + "</wg_answered>");
        sb.append("<wg_diamond>" + broadcastWordGame.gameState.diamond + "</wg_diamond>");
        sb.append("<wg_time>" + broadcastWordGame.gameState.secondsLeft + "</wg_time>");
        sb.append("<wg_auto>" + broadcastWordGame.gameState.solved + "</wg_auto>");
        sb.append("<wg_level>" + broadcastWordGame.gameState.maxScore + "</wg_level>");
        final EmojiPuzzle puzzle = (EmojiPuzzle) this.helper;
        // Puzzle mode adds the three timing and type tags, and the category only when it is not
        // empty, mirroring the fields parseWordGame reads when the hint is E or P.
        if (puzzle.loaded) {
            sb.append("<wg_puzzletype>" + broadcastWordGame.gameState.hint + "</wg_puzzletype>");
            sb.append("<wg_iwtime>" + broadcastWordGame.pendingCount + "</wg_iwtime>");
            sb.append("<wg_cwtime>" + broadcastWordGame.gameState.countdown + "</wg_cwtime>");
            if (!AppUtils.isEmpty(broadcastWordGame.gameState.category)) {
                sb.append("<wg_puzzleinfo>" + broadcastWordGame.gameState.category + "</wg_puzzleinfo>");
            }
        }
        if (b) {
            sb.append("<wg_uql>");
            // The written-id list must be in payload before any appendBuyer or
            // buildUserQuestionXml call of this pass; it goes back to null at the end so calls
            // outside a pass write full profiles.
            final ArrayList written = new ArrayList<>();
            this.payload = written;
            final ArrayList usedLetters = broadcastWordGame.gameState.answerHistory;
            // Players are collected from every list that a later section refers to, so each later
            // mention can be a short id reference.
            if (usedLetters != null && usedLetters.size() > 0) {
                for (final QuestionEntry entry : (ArrayList<QuestionEntry>) usedLetters) {
                    appendBuyer(sb, written, entry.player);
                }
            }
            final ArrayList winners = broadcastWordGame.winners;
            final ArrayList buyer = (ArrayList) this.payload;
            if (winners != null && winners.size() > 0) {
                for (final QuestionEntry entry : (ArrayList<QuestionEntry>) winners) {
                    appendBuyer(sb, buyer, entry.player);
                }
            }
            final ArrayList wrongLetters = broadcastWordGame.gameState.purchases;
            if (wrongLetters != null && wrongLetters.size() > 0) {
                for (final ScoreEntry scoreEntry : (ArrayList<ScoreEntry>) broadcastWordGame.gameState.purchases) {
                    appendBuyer(sb, (ArrayList) this.payload, scoreEntry.player);
                }
            }
            final Stack waitingQueue = broadcastWordGame.waitingQueue;
            if (!waitingQueue.isEmpty()) {
                for (int i = 0; i < waitingQueue.size(); ++i) {
                    appendBuyer(sb, (ArrayList) this.payload, ((QuestionEntry) waitingQueue.get(i)).player);
                }
            }
            final Stack pendingAnswers = broadcastWordGame.pendingAnswers;
            if (!pendingAnswers.isEmpty()) {
                for (int i = 0; i < pendingAnswers.size(); ++i) {
                    appendBuyer(sb, (ArrayList) this.payload, ((QuestionEntry) pendingAnswers.get(i)).player);
                }
            }
            sb.append("</wg_uql>");
            final ArrayList usedLetters2 = broadcastWordGame.gameState.answerHistory;
            if (usedLetters2 != null && usedLetters2.size() > 0) {
                sb.append("<wg_replies>");
                int n = 0;
                for (final QuestionEntry entry : (ArrayList<QuestionEntry>) broadcastWordGame.gameState.answerHistory) {
                    sb.append("<wg_reply>");
                    sb.append(this.buildAnswerXml(entry));
                    sb.append("</wg_reply>");
                    // ++n > 6 stops after the seventh entry, so at most 7 replies are written;
                    // with 10 entries, indexes 0 to 6 go out.
                    if (++n > 6) {
                        break;
                    }
                }
                sb.append("</wg_replies>");
            }
            final ArrayList winners2 = broadcastWordGame.winners;
            if (winners2 != null && winners2.size() > 0) {
                sb.append("<wg_winners>");
                int n2 = 0;
                for (final QuestionEntry entry : (ArrayList<QuestionEntry>) broadcastWordGame.winners) {
                    sb.append("<wg_winnerm>");
                    final StringBuffer sb15 = new StringBuffer();
                    sb15.append("<wg_wdiamond>" + entry.points + "</wg_wdiamond>");
                    final ChatMessage2 player = entry.player;
                    if (player != null) {
                        sb15.append(this.buildUserQuestionXml(player));
                    }
                    sb.append(sb15.toString());
                    sb.append("</wg_winnerm>");
                    // Same limit of 7 entries as the replies section.
                    if (++n2 > 6) {
                        break;
                    }
                }
                sb.append("</wg_winners>");
            }
            final ArrayList wrongLetters2 = broadcastWordGame.gameState.purchases;
            if (wrongLetters2 != null && wrongLetters2.size() > 0) {
                sb.append("<wg_buyers>");
                for (final ScoreEntry scoreEntry : (ArrayList<ScoreEntry>) broadcastWordGame.gameState.purchases) {
                    sb.append("<wg_buyer>");
                    // The buyer's row goes out as wg_index and its column as wg_price;
                    // parseWordGame reads them back into the same fields.
                    sb.append("<wg_index>" + scoreEntry.row + "</wg_index>");
                    sb.append("<wg_price>" + scoreEntry.column + "</wg_price>");
                    sb.append(this.buildUserQuestionXml(scoreEntry.player));
                    sb.append("</wg_buyer>");
                }
                sb.append("</wg_buyers>");
            }
            // The on-screen answer rows are scanned from the last child back to the first. Only
            // rows tagged with a QuestionEntry are collected, and collection stops at 6.
            final ViewGroup linearLayout = (LinearLayout) puzzle.gameState.rootLayout.findViewById(R.id.broadcast_wordgame_puzzle_answer_layout);
            ArrayList list;
            if (linearLayout.getChildCount() > 0) {
                list = new ArrayList();
                for (int j = linearLayout.getChildCount() - 1; j >= 0; --j) {
                    final View linearLayout2 = (LinearLayout) linearLayout.getChildAt(j);
                    if (linearLayout2 != null && linearLayout2.getTag() instanceof QuestionEntry) {
                        list.add((QuestionEntry) linearLayout2.getTag());
                    }
                    if (list.size() >= 6) {
                        break;
                    }
                }
            } else {
                list = null;
            }
            if (list != null && list.size() > 0) {
                sb.append("<wg_ustack>");
                for (int k = 0; k < list.size(); ++k) {
                    final QuestionEntry entry = (QuestionEntry) list.get(k);
                    sb.append("<wg_ustacki>");
                    sb.append(this.buildAnswerXml(entry));
                    sb.append("</wg_ustacki>");
                    // k >= 5 caps the loop at 6 items, the same limit used while collecting.
                    if (k >= 5) {
                        break;
                    }
                }
                sb.append("</wg_ustack>");
            }
            final Stack waitingQueue2 = broadcastWordGame.waitingQueue;
            if (waitingQueue2 != null && waitingQueue2.size() > 0) {
                sb.append("<wg_rstack>");
                for (int l = 0; l < broadcastWordGame.waitingQueue.size(); ++l) {
                    final QuestionEntry entry = (QuestionEntry) broadcastWordGame.waitingQueue.get(l);
                    sb.append("<wg_rstacki>");
                    sb.append(this.buildAnswerXml(entry));
                    sb.append("</wg_rstacki>");
                    // At most 20 waiting entries are written, indexes 0 to 19.
                    if (l >= 19) {
                        break;
                    }
                }
                sb.append("</wg_rstack>");
            }
            this.payload = null;
        }
        return sb.toString();
    }

    public String buildAnswerXml(final QuestionEntry entry) {
        // Tag names differ from field names: selected goes to wg_winner, verified to wg_loser,
        // avatarUrl to wg_rtype, rank to wg_tryCount and level to wg_rtime. parseReply reads the
        // same tags back into the same fields. wg_rtime is written only in puzzle mode and only
        // for a level above 0.
        final StringBuffer sb = new StringBuffer();
        sb.append("<wg_manswer>" + entry.name + "</wg_manswer>");
        sb.append("<wg_winner>" + entry.selected + "</wg_winner>");
        sb.append("<wg_loser>" + entry.verified + "</wg_loser>");
        sb.append("<wg_rtype>" + entry.avatarUrl + "</wg_rtype>");
        sb.append("<wg_tryCount>" + entry.rank + "</wg_tryCount>");
        sb.append("<wg_wdiamond>" + entry.points + "</wg_wdiamond>");
        if (((EmojiPuzzle) this.helper).loaded && entry.level > 0) {
            sb.append("<wg_rtime>" + entry.level + "</wg_rtime>");
        }
        final ChatMessage2 player = entry.player;
        if (player != null) {
            sb.append(this.buildUserQuestionXml(player));
        }
        return sb.toString();
    }

    public String buildReplyActionXml(final QuestionEntry entry) {
        // One reply sent to everyone: the action and notify tags, the current game id from owner,
        // then the entry's fields, with its player emitted through buildUserQuestionXml.
        return new StringBuffer("<wg_action>reply</wg_action><wg_notify>all</wg_notify>")
                .append("<wg_id>" + ((BroadcastWordGame) this.owner).gameState.id + "</wg_id>")
                .append(this.buildAnswerXml(entry)).toString();
    }

    public void parseWordGame(final String s, final boolean b) {
        // Rebuilds the state of the game in owner from a wg_ document. b forces a fresh GameState;
        // otherwise one is created only when missing, and optional tags absent from s leave the
        // existing values in place. Each list section is parsed only when its opening tag is found
        // at a position above 0.
        final BroadcastWordGame game = (BroadcastWordGame) this.owner;
        if (b || game.gameState == null) {
            game.gameState = new GameState();
        }
        final String h = AppUtils.getTagValue(0, s, "wg_id");
        if (!AppUtils.isEmpty(h)) {
            game.gameState.id = Long.parseLong(h);
        }
        game.gameState.question = AppUtils.getTagValue(0, s, "wg_question");
        // '*' in the answer pattern is stored as '@' before the pattern is split into letters;
        // buildMaskedLetters runs only after input, letters and answer hold the new values.
        game.gameState.input = AppUtils.getTagValue(0, s, "wg_answer").replace('*', '@');
        final GameState state = game.gameState;
        state.letters = RegexPatterns.splitLetters(state.input);
        game.gameState.answer = AppUtils.getTagValue(0, s, "wg_answered");
        game.gameState.maskedLetters = game.buildMaskedLetters();
        game.gameState.diamond = Integer.parseInt(AppUtils.getTagValue(0, s, "wg_diamond"));
        game.gameState.secondsLeft = Integer.parseInt(AppUtils.getTagValue(0, s, "wg_time"));
        game.gameState.solved = Boolean.valueOf(AppUtils.getTagValue(0, s, "wg_auto"));
        game.gameState.hint = AppUtils.getTagValue(0, s, "wg_puzzletype");
        final String h2 = AppUtils.getTagValue(0, s, "wg_level");
        if (!AppUtils.isEmpty(h2)) {
            game.gameState.maxScore = Integer.parseInt(h2);
        }
        final EmojiPuzzle puzzle = (EmojiPuzzle) this.helper;
        // loaded (puzzle mode) must be set before the lists below are parsed, because parseReply reads it to
        // decide whether to read wg_rtime.
        if (!"E".equals(game.gameState.hint) && !"P".equals(game.gameState.hint)) {
            puzzle.loaded = false;
        } else {
            puzzle.loaded = true;
            game.gameState.category = AppUtils.getTagValue(0, s, "wg_puzzleinfo");
            final String h3 = AppUtils.getTagValue(0, s, "wg_iwtime");
            if (!AppUtils.isEmpty(h3)) {
                game.pendingCount = Integer.parseInt(h3);
            }
            final String h4 = AppUtils.getTagValue(0, s, "wg_cwtime");
            if (!AppUtils.isEmpty(h4)) {
                game.gameState.countdown = Integer.parseInt(h4);
            }
        }
        // The scan position moves forward by the length of each element string returned, so the
        // next findElement call starts past it; each loop ends when no further element is found.
        int n = s.indexOf("<wg_replies>");
        if (n > 0) {
            // Replies replace the history list, while winners and both stacks are cleared in
            // place, so other holders of those collections see the change.
            game.gameState.answerHistory = new ArrayList<>();
            while (true) {
                final String t = AppUtils.findElement(n, s, "wg_reply");
                if (t == null) {
                    break;
                }
                final QuestionEntry parsedReply = this.parseReply(s, null, t, false);
                game.gameState.answerHistory.add(parsedReply);
                n += t.length();
            }
        }
        int n2 = s.indexOf("<wg_winners>");
        if (n2 > 0) {
            game.winners.clear();
            while (true) {
                final String t2 = AppUtils.findElement(n2, s, "wg_winnerm");
                if (t2 == null) {
                    break;
                }
                // Winner entries are parsed with b true, so only the player, points and id are
                // read from them.
                game.winners.add(this.parseReply(s, null, t2, true));
                n2 += t2.length();
            }
        }
        int n3 = s.indexOf("<wg_buyers>");
        if (n3 > 0) {
            final ArrayList wrongLetters = new ArrayList();
            while (true) {
                final String t3 = AppUtils.findElement(n3, s, "wg_buyer");
                if (t3 == null) {
                    break;
                }
                final ScoreEntry e = new ScoreEntry();
                e.row = Integer.parseInt(AppUtils.getTagValue(0, t3, "wg_index"));
                e.column = Integer.parseInt(AppUtils.getTagValue(0, t3, "wg_price"));
                // The buyer's player may be a wg_uqr reference, resolved against the whole
                // document s.
                e.player = parseBuyerGroup(s, t3);
                wrongLetters.add(e);
                n3 += t3.length();
            }
            game.gameState.purchases = wrongLetters;
        }
        int n4 = s.indexOf("<wg_ustack>");
        if (n4 > 0) {
            game.pendingAnswers.clear();
            while (true) {
                final String t4 = AppUtils.findElement(n4, s, "wg_ustacki");
                if (t4 == null) {
                    break;
                }
                // push appends, so index order in the stack matches the order of the elements in
                // the document.
                game.pendingAnswers.push(this.parseReply(s, null, t4, false));
                n4 += t4.length();
            }
        }
        int n5 = s.indexOf("<wg_rstack>");
        if (n5 > 0) {
            game.waitingQueue.clear();
            while (true) {
                final String t5 = AppUtils.findElement(n5, s, "wg_rstacki");
                if (t5 == null) {
                    // A return, not a break, because this is the last section.
                    return;
                }
                game.waitingQueue.push(this.parseReply(s, null, t5, false));
                n5 += t5.length();
            }
        }
    }

    @Override
    public void onFailure() {
        try {
            // helper holds a cache key; that entry is removed from LocationHelper's cache before
            // owner's onFailed runs, and any exception is reported, not thrown.
            String key = (String) this.helper;
            LocationHelper.removeCacheEntry(key);
            ((AsyncCallback) this.owner).onFailed();
        } catch (Exception ex) {
            CrashReporter.reportSafely(ex, true);
        }
    }

    @Override
    public void handleCallback() {
        // Kind 4 cancels the MediaTaskRunner in payload. Kind 15 posts a CallbackRunner with
        // argument 1 to ExternalSharingActivity's UI thread. Every other kind expects a
        // TelbeLorPickerActivity in payload and posts a ConditionalCallRunnable with argument 1.
        switch (this.kind) {
            case 4:
                MediaTaskRunner.cancelTask((MediaTaskRunner) this.payload);
                return;
            case 15: {
                CallbackRunner callbackRunner = new CallbackRunner(this, 1);
                ((ExternalSharingActivity) this.payload).runOnUiThread(callbackRunner);
                return;
            }
            default: {
                ConditionalCallRunnable conditionalCallRunnable = new ConditionalCallRunnable(this, 1);
                ((TelbeLorPickerActivity) this.payload).runOnUiThread(conditionalCallRunnable);
                return;
            }
        }
    }

    @Override
    public void onComplete2() {
        // Kind 4 sets the ProcessTask's result file to the VideoEdits output and hands the task
        // back to its runner. Kinds 15 and 17 pass the clip list in owner to the sharing or picker
        // screen, then post a runnable with argument 0, where handleCallback uses 1. Kind 16 logs
        // in again from LoginActivity with owner and helper as the two strings. The default kind
        // expects payload itself to be a LoginTask.
        switch (this.kind) {
            case 4:
                try {
                    ProcessTask task = (ProcessTask) this.owner;
                    task.resultFile = ((VideoEdits) this.helper).outputFile;
                    ((MediaTaskRunner) this.payload).completeTask(task);
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            case 15: {
                ExternalSharingActivity activity = (ExternalSharingActivity) this.payload;
                try {
                    ExternalSharingActivity.processClip(activity, (MediaClipList) this.owner);
                    activity.runOnUiThread(new CallbackRunner(this, 0));
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            }
            // The shared login task's pending flag is cleared before login is called again.
            case 16: {
                ((LoginTask) ((MainActivity) getInstance().payload).controller.loginTask).requestPending = false;
                LoginTask loginTask = (LoginTask) ((MainActivity) getInstance().payload).controller.loginTask;
                String password = (String) this.helper;
                LoginActivity activity = (LoginActivity) this.payload;
                loginTask.login((String) this.owner, password, activity, false);
                return;
            }
            case 17: {
                TelbeLorPickerActivity activity = (TelbeLorPickerActivity) this.payload;
                try {
                    activity.resultHandler.onMediaPicked((MediaClipList) this.owner);
                    activity.runOnUiThread(new ConditionalCallRunnable(this, 0));
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            }
            default:
                try {
                    ((LoginTask) this.payload).login((String) this.owner, (String) this.helper, null, false);
                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }
                return;
        }
    }

    @Override
    public void onDrawableReady(final Drawable drawable) {
        // Kind 7 adds the GIF view in helper to the ViewGroup in owner at the top-left corner,
        // then posts UiTaskRunnable 26 through the view so it runs after the view is attached. The
        // default branch adds the view to a RelativeLayout, sizes it from the drawable's intrinsic
        // size, and places it at 20% of screen height, so a 2000 px tall screen gives y 400. A
        // failed add returns before any sizing.
        switch (this.kind) {
            case 7: {
                View gifImageView = (GifImageView) this.helper;
                try {
                    ((ViewGroup) this.owner).addView(gifImageView);
                    gifImageView.setX(0.0F);
                    gifImageView.setY(0.0F);
                    gifImageView.post(new UiTaskRunnable(this, 26));
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            }
            default: {
                BroadcastTaskRunnable taskRunnable = (BroadcastTaskRunnable) this.payload;
                GifImageView gifImageView = (GifImageView) this.helper;
                try {
                    AppUtils.recordAction(109);
                    ((RelativeLayout) this.owner).addView(gifImageView);
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, false);
                    return;
                }
                UiTask uiTask = (UiTask) taskRunnable.target;
                try {
                    BroadcastEffects.sizeGifView(uiTask.owner, gifImageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), uiTask.url);
                    gifImageView.setY((int) Math.round(AppUtils.getScreenSize(uiTask.owner.activity).y * 0.2));
                    gifImageView.post(new BroadcastTaskRunnable(this, drawable));
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, false);
                }
                return;
            }
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        switch (this.kind) {
            case 9: this.payload = bitmap; return; // the broadcaster's picture for the live notification
            // Kind 3 tags the view with the story id, then sets the bitmap. If the view has not
            // been measured yet, the bitmap is set through post, after layout.
            case 3: {
                ImageViewObserver imageView = (ImageViewObserver) this.owner;
                StoryItem storyItem = (StoryItem) this.helper;
                StoryPagerAdapter adapter = (StoryPagerAdapter) this.payload;
                try {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(R.id.story_preview_img, storyItem.id);
                    if (imageView.getMeasuredWidth() > 0) {
                        StoryUploader.setPreviewBitmap(imageView, bitmap);
                    } else {
                        imageView.post(() -> StoryUploader.setPreviewBitmap(imageView, bitmap));
                    }
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            }
            // The mode-preview tag marks the view, so only the first bitmap for a view schedules
            // BroadcastTaskRunnable 12 on the main handler; later bitmaps for the tagged view do
            // nothing.
            default: {
                View imageView = (ImageViewObserver) this.owner;
                try {
                    if (imageView.getTag() == null) {
                        imageView.setTag("mode-preview");
                        ((BroadcastPanel) this.payload).activity.getMainHandler().postDelayed(new BroadcastTaskRunnable(this, 12), 1L);
                    }
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            }
        }
    }

    /** A media job (PlaybackControl of the video engine) wrote its output: onComplete2 of the kind. */
    @Override
    public void start() {
        onComplete2();
    }

    /** A media job failed: handleCallback of the kind. */
    @Override
    public void stop() {
        handleCallback();
    }

    @Override
    public void seekTo(final float n) {
        switch (this.kind) {
            case 4:
                try {
                    final MediaTaskRunner mediaTaskRunner = (MediaTaskRunner) this.payload;
                    final TaskProgressDialog progressTask = mediaTaskRunner.progressTask;
                    if (progressTask != null) {
                        final float n3 = n - mediaTaskRunner.scale;
                        mediaTaskRunner.scale = n;
                        progressTask.addProgress((n3 < 0.0f ? 0.0f : n3) * 10.0f);
                    }
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            case 15:
                try {
                    if ((TaskProgressDialog) this.helper != null) {
                        final ExternalSharingActivity activity = (ExternalSharingActivity) this.payload;
                        final float delta = n - activity.lastProgress;
                        activity.lastProgress = n;
                        final float clamped = delta < 0.0f ? 0.0f : delta;
                        activity.runOnUiThread(new UiUpdateTask(this, clamped, 2));
                    }
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            default:
                try {
                    if ((TaskProgressDialog) this.helper != null) {
                        final TelbeLorPickerActivity activity = (TelbeLorPickerActivity) this.payload;
                        final float delta = n - activity.progressValue;
                        activity.progressValue = n;
                        final float clamped = delta < 0.0f ? 0.0f : delta;
                        activity.runOnUiThread(new UiUpdateTask(this, clamped, 3));
                    }
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
        }
    }

    @Override
    public void onEmpty() {
        // Kind 2 ignores the event; every other kind shows the permission-denied toast through the
        // shared MainActivity.
        switch (this.kind) {
            case 2:
                break;
            default:
                ((MainActivity) getInstance().payload).showToast(R.string.permission_request_denied);
                break;
        }
    }

    @Override
    public void openPicker() {
        switch (this.kind) {
            case 2: {
                // Copies the file into the public gallery folder for its media kind.
                final String mediaKind = (String) this.helper;
                final File source = (File) this.owner;
                String displayName;
                String directory;
                String mimeType;
                Uri collection;
                int sdkInt;
                try {
                    source.setLastModified(DateUtils.now());
                    // The display name is the part of the source name before the first dot plus a
                    // timestamp suffix, so clip.v2.mp4 becomes clip_<suffix>. A name without a dot
                    // makes substring throw, and the catch reports it and returns.
                    displayName = source.getName().substring(0, source.getName().indexOf(".")) + "_" + DateUtils.timestampSuffix();
                    // G and P go to DCIM, V to Movies and A to Podcasts; any other code leaves
                    // directory, type and collection null.
                    if ("G".equals(mediaKind)) {
                        directory = Environment.DIRECTORY_DCIM;
                        mimeType = "image/gif";
                        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("P".equals(mediaKind)) {
                        directory = Environment.DIRECTORY_DCIM;
                        mimeType = "image/jpeg";
                        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("V".equals(mediaKind)) {
                        directory = Environment.DIRECTORY_MOVIES;
                        mimeType = "video/mp4";
                        collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("A".equals(mediaKind)) {
                        directory = Environment.DIRECTORY_PODCASTS;
                        mimeType = "audio/mp4";
                        collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        directory = null;
                        mimeType = null;
                        collection = null;
                    }
                    sdkInt = Build.VERSION.SDK_INT;
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                    return;
                }
                final Context context = (BaseActivity) this.payload;
                InputStream input = null;
                try {
                    OutputStream output;
                    File file;
                    // From API 29 the file is written through MediaStore under relative_path
                    // <directory>/<app folder>, which needs no file path or scan. Older versions
                    // write into the public directory under the source's own name, not the display
                    // name, and scan the file afterwards.
                    if (sdkInt >= 29) {
                        ContentResolver contentResolver = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("_display_name", displayName);
                        values.put("mime_type", mimeType);
                        values.put("relative_path", directory + File.separator + ApplicationExt.getInstance().appFolderName);
                        output = contentResolver.openOutputStream(contentResolver.insert(collection, values));
                        file = null;
                    } else {
                        String folderPath = Environment.getExternalStoragePublicDirectory(directory).toString() + File.separator
                                + ApplicationExt.getInstance().appFolderName;
                        File folder = new File(folderPath);
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        file = new File(folderPath, source.getName());
                        output = new FileOutputStream(file);
                    }
                    try {
                        input = new FileInputStream(source);
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = input.read(buffer);
                            // A read of 0 or less ends the copy.
                            if (read <= 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    } finally {
                        try {
                            output.close();
                            input.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Only the branch for versions below 29 has a file to scan.
                    if (file != null) {
                        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType},
                                new MediaScanLogger());
                    }
                } catch (Exception ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
            }
            default:
                try {
                    // Any running broadcast screen is finished before the new one is started.
                    BaseActivity broadcastActivity = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
                    if (broadcastActivity != null) {
                        broadcastActivity.finish();
                    }
                    Context context = ((BroadcastListFragment) this.helper).getContext();
                    // When the fragment has no Context, the top activity is used to build the
                    // intent instead.
                    Context startContext = context == null ? ActivityStack.getTopActivity() : context;
                    Intent intent = new Intent(startContext, LiveVideoBroadcastActivity.class);
                    intent.putExtra("MEMBER_BROADCAST_TYPE", 1);
                    // Stream settings from the response, when present, overwrite the session's
                    // device info, and the broadcastable groups are put in the shared map under
                    // BROADCASTABLE_GROUPS before the screen starts.
                    BroadcastInfo info = app.security.AppUtils.parseBroadcastInfo(((ServerResponse) this.owner).getData());
                    if (info.getStreamSettings() != null) {
                        SessionState.DEFAULT.settings.setDeviceInfo(info.getStreamSettings());
                    }
                    intent.putExtra("BROADCASTING_PROTOCOL", info.getProtocol());
                    ((HashMap) getInstance().owner).put("BROADCASTABLE_GROUPS", info.getBroadcastableGroups());
                    ((MainActivity) this.payload).startActivity(intent);
                } catch (Throwable ex) {
                    CrashReporter.reportSafely(ex, true);
                }
                return;
        }
    }

    public void ensureGameHelper() {
        // Creates the LocalPhotoPicker on first use, with owner as its activity and the puzzle
        // media type; every method that reads helper as a picker calls this first.
        if ((LocalPhotoPicker) this.helper == null) {
            this.helper = new LocalPhotoPicker((LiveVideoBroadcastActivity) this.owner, "media_type_puzzle");
        }
    }

    public void releaseTextures() {
        try {
            // Deletes the renderer's texture and framebuffer; like drawTexture, it needs the GL
            // context to be current.
            FrameRenderer renderer = (FrameRenderer) this.owner;
            if (renderer != null) {
                GLES20.glDeleteTextures(1, new int[]{renderer.textureId}, 0);
                GLES20.glDeleteFramebuffers(1, new int[]{renderer.framebufferId}, 0);
            }
        } catch (Exception ex) {
            CrashReporter.reportSafely(ex, true);
        }
    }

    public long enqueueDownload(final BaseActivity baseActivity,
                                final String s,
                                final AsyncCallback callback2,
                                final AsyncCallback progressListener,
                                final String title,
                                final String description) {
        // Queues a download of s with the given title and description, and returns the download
        // id.
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(s)).setTitle(title).setDescription(description)
                .setNotificationVisibility(1);
        // With a progress listener, the file goes to the public Downloads folder under the URL's
        // last segment if that contains .apk, otherwise under <package>.apk. For example,
        // .../app-release.apk keeps its name, while .../get?id=3 becomes <package>.apk.
        if (progressListener != null) {
            String substring;
            if (s.lastIndexOf("/") != -1) {
                substring = s.substring(s.lastIndexOf("/") + 1);
            } else {
                substring = null;
            }
            String fileName = substring == null || !substring.contains(".apk") ? baseActivity.getPackageName() + ".apk" : substring;
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        request.allowScanningByMediaScanner();
        final DownloadManager downloadManager = (DownloadManager) baseActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long enqueue = downloadManager.enqueue(request);
        final Long downloadId = enqueue;
        final Timer timer = (Timer) this.helper;
        // A timer left in helper by an earlier call is cancelled first, so each task runs at most
        // one poll timer.
        if (timer != null) {
            timer.cancel();
            this.helper = null;
        }
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(enqueue);
        if (progressListener != null) {
            // Polls the download's status every 2 seconds after a 2-second delay and reports it to
            // progressListener.
            Timer pollTimer = new Timer();
            this.helper = pollTimer;
            pollTimer.scheduleAtFixedRate(new PollTask(downloadManager, query, progressListener), 2000L, 2000L);
        }
        // The completion receiver gets the id, the manager, the query and callback2, and is
        // registered for the download-complete broadcast on baseActivity.
        final DownloadCompleteReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(this, downloadId, downloadManager, query, callback2);
        final BaseActivity topActivity = ActivityStack.getTopActivity();
        baseActivity.registerReceiver(downloadCompleteReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"),
                topActivity instanceof MainActivity ? 2 : 4);
        return enqueue;
    }

    public MatchState parseVoteStatus(final String s) {
        // Returns a MatchState only for a vs element whose action is new, and null otherwise.
        // time, gdcnt, sdcnt, ggcnt and sgcnt are parsed with no presence check, while both ids
        // are optional. bstatus goes to the Participant in payload, not to the match. Guest and
        // self senders are collected from repeated gsender and ssender elements, each scan
        // starting at position 0.
        int n2 = 0;
        final String h = AppUtils.getTagValue(0, s, "vs");
        if (!AppUtils.isEmpty(h) && "new".equals(AppUtils.getTagValue(0, h, "vs_action"))) {
            final MatchState match = new MatchState();
            match.time = Integer.parseInt(AppUtils.getTagValue(0, h, "time"));
            match.guestDiamonds = Integer.parseInt(AppUtils.getTagValue(0, h, "gdcnt"));
            match.selfDiamonds = Integer.parseInt(AppUtils.getTagValue(0, h, "sdcnt"));
            final String h2 = AppUtils.getTagValue(0, h, "gprofileid");
            if (!AppUtils.isEmpty(h2)) {
                match.guestProfileId = Long.parseLong(h2);
            }
            final String h3 = AppUtils.getTagValue(0, h, "vs_bid");
            if (!AppUtils.isEmpty(h3)) {
                match.battleId = Long.parseLong(h3);
            }
            final String h4 = AppUtils.getTagValue(0, h, "bstatus");
            if (!AppUtils.isEmpty(h4)) {
                ((Participant) this.payload).setBattleStatus(Integer.parseInt(h4));
            }
            match.guestGiftCount = Integer.parseInt(AppUtils.getTagValue(0, h, "ggcnt"));
            match.selfGiftCount = Integer.parseInt(AppUtils.getTagValue(0, h, "sgcnt"));
            final ArrayList guestSenders = new ArrayList();
            int n = 0;
            while (true) {
                final String t = AppUtils.findElement(n, h, "gsender");
                if (t == null) {
                    break;
                }
                guestSenders.add(AppUtils.parseProfile(t, "vs"));
                n += t.length();
            }
            match.guestSenders = guestSenders;
            final ArrayList selfSenders = new ArrayList();
            while (true) {
                final String t2 = AppUtils.findElement(n2, h, "ssender");
                if (t2 == null) {
                    break;
                }
                selfSenders.add(AppUtils.parseProfile(t2, "vs"));
                n2 += t2.length();
            }
            match.selfSenders = selfSenders;
            return match;
        }
        return null;
    }

    @Override
    public void onComplete(final Object o, final Throwable t) {
        final ListMediaResponse response = (ListMediaResponse) o;
        // owner is the MediaCallback to notify; helper names the requested media type, and payload
        // is the GiphyClient whose lists are set.
        final MediaCallback mediaCallback = (MediaCallback) this.owner;
        // A missing response and a response without data are reported as an error.
        // Loaded lists are cached on the GiphyClient by media type; other types are passed on but
        // not cached.
        if (response == null || response.getData() == null) {
            mediaCallback.onError();
            return;
        }
        if (response.getData() != null) {
            mediaCallback.onMediasLoaded(response.getData());
            final MediaType gif = MediaType.gif;
            final MediaType mediaType = (MediaType) this.helper;
            final GiphyClient giphyClient = (GiphyClient) this.payload;
            if (mediaType.equals(gif)) {
                giphyClient.gifList = response.getData();
                return;
            }
            if (mediaType.equals(MediaType.sticker)) {
                giphyClient.stickerList = response.getData();
                return;
            }
            if (mediaType.equals(MediaType.emoji)) {
                giphyClient.emojiList = response.getData();
                return;
            }
            if (mediaType.equals(MediaType.text)) {
                giphyClient.textList = response.getData();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Forwards to the wrapped listener when there is one, then adds the PopupView in payload
        // to the ViewGroup in helper, whether or not a listener was set.
        final DismissListener listener = (DismissListener) this.owner;
        if (listener != null) {
            listener.onDismiss();
        }
        ((ViewGroup) this.helper).addView((PopupView) this.payload);
    }

    @Override
    public void onFailed(final Object... array) {
        ((SessionHandle) this.payload).activity.runOnUiThread(new SaveResultRunnable(this, 1));
    }

    @Override
    public void onSuccesfull(final Object... array) {
        ((SessionHandle) this.payload).activity.runOnUiThread(new SaveResultRunnable(this, 0));
    }

    @Override
    public void onSuccess(final Object o) {
        // The loaded object as it is: a cached list wrapper (DataCacheManager.fetchWrapper) is a ResultSet.
        Object[] args = {o};
        ((AsyncCallback) this.owner).onSuccesfull(args);
    }

    public QuestionEntry parseReply(final String s,
                                    final ChatMessage2 player,
                                    final String s2,
                                    final boolean b) {
        // Builds one QuestionEntry from element s2 of document s. The player is the one given, or
        // else resolved through parseBuyerGroup. Points and the id, which is stored as timestamp,
        // are read for every entry; with b true, used for winners, nothing else is. selected is
        // read only when wg_swinner is false, and wg_rtime only in puzzle mode.
        final QuestionEntry entry = new QuestionEntry();
        ChatMessage2 chatMessage2;
        if (player == null) {
            chatMessage2 = parseBuyerGroup(s, s2);
        } else {
            chatMessage2 = player;
        }
        entry.player = chatMessage2;
        final String h = AppUtils.getTagValue(0, s2, "wg_wdiamond");
        if (!AppUtils.isEmpty(h)) {
            entry.points = Integer.parseInt(h);
        }
        final String h2 = AppUtils.getTagValue(0, s2, "wg_id");
        if (!AppUtils.isEmpty(h2)) {
            entry.timestamp = Long.parseLong(h2);
        }
        if (!b) {
            entry.name = AppUtils.getTagValue(0, s2, "wg_manswer");
            entry.active = Boolean.valueOf(AppUtils.getTagValue(0, s2, "wg_swinner"));
            if (!entry.active) {
                entry.selected = Boolean.valueOf(AppUtils.getTagValue(0, s2, "wg_winner"));
            }
            entry.verified = Boolean.valueOf(AppUtils.getTagValue(0, s2, "wg_loser"));
            entry.avatarUrl = AppUtils.getTagValue(0, s2, "wg_rtype");
            final String h3 = AppUtils.getTagValue(0, s2, "wg_tryCount");
            if (!AppUtils.isEmpty(h3)) {
                entry.rank = Integer.parseInt(h3);
            }
            if (((EmojiPuzzle) this.helper).loaded) {
                final String h4 = AppUtils.getTagValue(0, s2, "wg_rtime");
                if (AppUtils.isNotEmpty(h4)) {
                    entry.level = Integer.parseInt(h4);
                }
            }
        }
        return entry;
    }

    @Override
    public void onComplete() {
        // Unfollow result: clears the relation status of the profile behind owner's album, sets
        // the text back to '+ ' and the follow string, and lowers the presenter's count by one
        // unless the view is tagged noupdate.
        final TextView textView = (TextView) this.helper;
        try {
            ((Album) this.owner).getProfile().getRelation().setStatus(null);
            textView.setText("+ " + AppUtils.getString(R.string.relation_follow));
            if (!"noupdate".equals(textView.getTag())) {
                ((RelationListPresenter) this.payload).activity.adjustCount(-1);
            }
        } catch (Exception ex) {
            CrashReporter.reportSafely(ex, true);
        }
    }

    public MediaItem2 findQuestion(final String s) {
        // A linear search of the cached list stored under the picker's session key, comparing s
        // with each item id as a string, so "17" matches id 17. A null s, or a missing or empty
        // list, gives null.
        this.ensureGameHelper();
        final LocalPhotoPicker localPhotoPicker = (LocalPhotoPicker) this.helper;
        try {
            final MediaItemList itemList = DataCacheManager.getInstance().getGiphyList(localPhotoPicker.sessionKey);
            if (itemList != null && itemList.getItems() != null && itemList.getItems().size() > 0) {
                for (MediaItem2 item : (List<MediaItem2>) itemList.getItems()) {
                    if (s != null && s.equals(String.valueOf(item.getId()))) {
                        return item;
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.reportSafely(ex, true);
        }
        return null;
    }

    public File getImageFile(final String s) {
        // The cache file named s with a .jpg extension under the picker's media type.
        this.ensureGameHelper();
        return CacheFileManager.getFile(((LocalPhotoPicker) this.helper).mediaType, s, ".jpg");
    }

    public File getNativeLibFile(final Context context) {
        // The path where the GIF native library, named through System.mapLibraryName, would lie in
        // the app's private lib directory; nothing is created here.
        final String libraryName = System.mapLibraryName("pl_droidsonroids_gif");
        return new File(context.getDir("lib", 0), libraryName);
    }

    public void loadProfileImage() {
        // Builds a 60 dp square ImageViewObserver and asks ImageLoader to load the participant's
        // small image from the stored base URL. This task is registered as the view's image-change
        // listener. Nothing happens when helper holds no participant.
        final Context liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.owner;
        final Participant participant = (Participant) this.helper;
        if (participant != null) {
            try {
                final String string = AppHelper.getStoredBaseUrl() + "/image?personId=" + participant.getId() + "&smallImage=true";
                final ImageViewObserver imageView = new ImageViewObserver(liveVideoBroadcastActivity.getApplicationContext());
                final int size = AppUtils.dpToPx(liveVideoBroadcastActivity, 60);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                imageView.setImageChangeListener(this);
                ImageLoader.getInstance()
                        .loadWithOptions(string, imageView, "loadAsBitmap");
            } catch (Exception ex) {
                CrashReporter.reportSafely(ex, true);
            }
        }
    }
}
