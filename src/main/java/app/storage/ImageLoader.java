package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.image.DrawableCallback;
import app.chat.request.ApiRequest2;
import app.chat.request.DispatchRunnable;
import app.chat.request.ResponseHandler;
import app.chat.request.SendMessageTask;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Booking;

/**
 * The app's service object that MainActivity's static holders hand out (services.imageLoader,
 * appState.imageLoader, session.prefs, ...). It runs the requests of ResponseHandlers, keeps the
 * key/value preferences and loads images into views. Callers reach the request part under many
 * names (sendRequest, execute, request, submit, ...); each takes (handler, request type,
 * showProgress, args...), asks the handler for the URL on the calling thread, and runs the request
 * on ApiRequest2.EXECUTOR. The reply comes back through handler.onPostExecute on the main thread.
 */
public class ImageLoader implements app.base2.SelectionCallback, app.story.ItemSelectListener, org.webrtc.SdpObserver,
        com.mobile.eris.activity.PickerCallback, app.util.CompletionListener, com.huawei.hmf.tasks.OnFailureListener,
        app.ui.ListCallback {
    private static ImageLoader instance;

    private final SharedPreferences preferences;
    /**
     * The static bitmap helper, for callers that reach it through this object (under each of the
     * names they use).
     */
    public final Object imageLoader = com.mobile.eris.activity.ImageLoader.getInstance();
    public final Object loader = imageLoader;
    public final Object viewLoader = imageLoader;
    public final Object photoLoader = imageLoader;
    public final Object fetcher = imageLoader;
    public final Object displayer = imageLoader;
    public final Object profileImageHelper = imageLoader;

    public ImageLoader(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The argument is not kept: every instance works on the application's preferences.
     */
    public ImageLoader(int kind) {
        this(ApplicationExt.getInstance());
    }

    /** The owner of a callback role; kind picks the role (12: the chat window's message selection). */
    public Object owner;
    public int kind;

    public ImageLoader(Object owner, int kind) {
        this(ApplicationExt.getInstance());
        this.owner = owner;
        this.kind = kind;
    }

    /** The values of a social sign-in (ActivityActionHandler.login), in request 54's order. */
    public String[] values;

    /**
     * A social sign-in (owner the login screen's ActivityActionHandler): once the integrity check
     * is done (onComplete2) the values go to the server as request 54, handled by the login screen.
     */
    public ImageLoader(Object owner, String email, String name, String password, String birthDate, String gender, String about, String photos) {
        this(owner, 54);
        this.values = new String[]{email, name, password, birthDate, gender, about, photos};
    }

    /** Kind 54: request 54 with the sign-in's values and its service (kind 4 of the handler: the Google button). */
    @Override
    public void onComplete2() {
        if (kind == 54) {
            com.mobile.eris.activity.ActivityActionHandler handler = (com.mobile.eris.activity.ActivityActionHandler) owner;
            sendRequest((ResponseHandler) handler.target, 54, true, values[0], values[1], values[2], values[3], values[4], values[5], values[6],
                    handler.kind == 4 ? "google" : "facebook");
        }
    }

    /** Kind 12: the reply bar follows the selected messages, and a single selected one gets the reaction popup. */
    @Override
    public void onSelectionChanged(java.util.Set items) {
        if (kind == 12) {
            app.ui.ChatWindow window = (app.ui.ChatWindow) owner;
            window.updateReplyBar(items);
            window.showPopupMenu();
        }
    }

    /** Kind 20: a contact picked for a story's chosen-contacts audience (a StoryShareDialog's settings). */
    @Override
    public void onItemSelected(com.mobile.eris.model.ChatRecord record) {
        if (kind == 20) {
            app.story.StoryShareDialog dialog = (app.story.StoryShareDialog) owner;
            Long me = app.base2.SessionState.DEFAULT.account.getBookingId();
            Long contact = me.equals(record.getSenderId()) ? record.getReceiverId() : record.getSenderId();
            if (dialog.settings.videos == null) dialog.settings.videos = new java.util.ArrayList();
            if (!dialog.settings.videos.contains(contact)) dialog.settings.videos.add(contact);
        }
    }

    @Override
    public void onClear() {
        if (kind == 12) {
            ((app.ui.ChatWindow) owner).updateReplyBar(null);
        }
    }

    /** Kind 3: the descriptions a call sets again after a camera switch (PeerCall); a failure is shown. */
    @Override
    public void onCreateSuccess(org.webrtc.SessionDescription sdp) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        if (kind == 3) app.call.PeerCall.showError((app.call.PeerCall) owner, "createSDP error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        if (kind == 3) app.call.PeerCall.showError((app.call.PeerCall) owner, "setSDP error: " + error);
    }

    /** Kind 6: camera and microphone granted for a call from the call history (CallsGridAdapter): the call starts. */
    @Override
    public void openPicker() {
        if (kind == 6) {
            app.ui.CallsGridAdapter adapter = (app.ui.CallsGridAdapter) owner;
            CallbackTask.startMediaCall(adapter.contact, adapter.isVideoCall ? "CRV" : "CRA", false);
        }
    }

    @Override
    public void onEmpty() {
    }

    /** Kind 18: the contacts a picker page lists (PickerPage.inflateContactPicker: its last contacts and cached chats). */
    @Override
    public void onListReady(java.util.ArrayList list) {
        if (kind == 18) {
            app.story.PickerPage page = (app.story.PickerPage) owner;
            page.adapter.setItems(list.toArray(), false);
            page.adapter.notifyDataSetChanged();
        }
    }

    /** Kind 28: Huawei's store could not consume a paid purchase (HuaweiPurchaseHelper): the purchase flow ends. */
    @Override
    public void onFailure(Exception e) {
        if (kind == 28) {
            CrashReporter.instance.reportSafely(e, true);
            ((app.billing.HuaweiPurchaseHelper) owner).finishPurchase();
        }
    }

    /**
     * The one instance that MainActivity hands out, created on first use.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(ApplicationExt.getInstance());
        }
        return instance;
    }

    // ---------------------------------------------------------------- stories

    /** The story list (StoryController) that opened the story viewer; it hears of a deleted story. */
    public Object storyController;

    public static ImageLoader getCurrent() {
        return getInstance();
    }

    /** A story still runs in the strip until its end date; after that it stays on the profile only. */
    public boolean isStoryVisible(com.mobile.eris.model.Order story) {
        return story.getEndTime() == null || story.getEndTime().getTime() > System.currentTimeMillis();
    }

    /** Stories out of the strip: the ones that ran out. */
    public boolean isExcluded(com.mobile.eris.model.Order story) {
        return !isStoryVisible(story);
    }

    /** The note on when a story leaves the profile is for new stories: a posted one keeps its time. */
    public boolean isExpiryHidden(com.mobile.eris.model.Order story) {
        return story != null;
    }

    public boolean isOwnedBy(com.mobile.eris.model.Order story) {
        return app.base2.SessionState.DEFAULT.account.getBookingId().equals(story.getProfileId());
    }

    /** The settings of a posted story, as the share dialog edits them. */
    public app.story.StoryDraft loadDraft(com.mobile.eris.model.Order story) {
        app.story.StoryDraft draft = new app.story.StoryDraft();
        draft.startTime = story.getId();
        draft.endTime = story.getPayment();
        draft.order = story.getScore();
        draft.isEdited = story.isAllowScreenshot();
        draft.isPublic = story.isVisible();
        draft.revision = story.getVersion();
        return draft;
    }

    public app.story.StoryDraft toStoryDraft(com.mobile.eris.model.Order story) {
        return loadDraft(story);
    }

    /** Takes saved settings over into the story shown. */
    public void syncMediaInfoData(com.mobile.eris.model.Order story, app.story.StoryDraft draft) {
        story.setEnabled(draft.isEdited);
        story.setVisible(draft.isPublic);
        story.setVersion(draft.revision);
    }

    /** The coins a story of so many hours costs (the story's "position" in the price list). */
    public int getPosition(int hours) {
        com.mobile.eris.model.StoryPricing pricing = app.base2.SessionState.DEFAULT.settings.getStoryPricing();
        return hours == 6 ? pricing.getPrice6Hours() : hours == 12 ? pricing.getPrice12Hours() : hours == 24 ? pricing.getPrice24Hours() : pricing.getPrice48Hours();
    }

    /** The story strip's add button: opens the camera to make a story. */
    public void release(MainActivity activity) {
        app.mediaedit.EditSettings settings = new app.mediaedit.EditSettings();
        settings.options = activity;
        // A story is edited before it is posted; videos last as long as the server lets them.
        settings.enabled = true;
        Integer seconds = app.base2.SessionState.DEFAULT.settings.getReadTimeout();
        settings.width = seconds != null && seconds > 0 ? seconds : 30;
        config.AppState.appScope = settings;
        activity.startActivity(new android.content.Intent(activity, com.mobile.eris.activity.TelbeLorPickerActivity.class));
    }

    /**
     * Whether the c_ user parameters go with a request. The requests that run before login or
     * without a session (1 authentication check, 5 account creation, 6 password by e-mail, 14
     * configuration, 52 error report, 54 social media login) go without them.
     */
    public static boolean needsUserParams(int requestType) {
        return requestType != 1 && requestType != 5 && requestType != 6 && requestType != 14 && requestType != 52 && requestType != 54;
    }

    // ---------------------------------------------------------------- requests

    /**
     * onPreExecute runs here, on the calling thread; its URL (relative to the server base URL, or
     * absolute) is fetched on the request thread. A null URL sends nothing and delivers nothing.
     */
    public void sendRequest(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        try {
            String url = handler.onPreExecute((MainActivity) CallbackTask.getInstance().payload, requestType, args);
            ApiRequest2 request = new ApiRequest2();
            request.callback = handler;
            request.requestType = requestType;
            request.requestManager = this;
            request.progressEnabled = showProgress;
            request.extraArgs = args;
            ApiRequest2.EXECUTOR.submit(new DispatchRunnable(request, url, 0));
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    /** With only string arguments, the request is an upload (see uploadFile): MediaRequester's media files. */
    public void sendRequest(ResponseHandler handler, int requestType, String... args) {
        uploadFile(handler, requestType, args);
    }

    /** The shop of the drawer header (MainMenuClickListener 3): the store's coins, on TopUpCoinsActivity. */
    public void showShop(android.app.Activity activity) {
        activity.startActivity(new android.content.Intent(activity, com.mobile.eris.activity.TopUpCoinsActivity.class));
    }

    public void execute(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void executeTask(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void executeRequest(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void request(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void submit(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void runRequest(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void load(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void sendCommand(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void fetchPage(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void openChat(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void perform(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void pickImage(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void sendAction(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void startBackgroundProcess(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void invokeController(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void navigate(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void asyncExecute(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void startRequest(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void sendMessage(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void dispatch(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void runTask(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    public void loadUserPhotos(ResponseHandler handler, int requestType, boolean showProgress, Object... args) {
        sendRequest(handler, requestType, showProgress, args);
    }

    /**
     * Uploads files with SendMessageTask on the shared thread pool. params are, in order, the path
     * segment of the upload URL, the '|'-separated file paths, the upload type and, for some types,
     * the message id, duration and extra parameters. The handler gets the reply of the last file.
     */
    public void uploadFile(ResponseHandler handler, int requestType, String... params) {
        try {
            SendMessageTask task = new SendMessageTask();
            task.callback = handler;
            task.taskType = requestType;
            task.mapped = this;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    public void upload(ResponseHandler handler, int requestType, String... params) {
        uploadFile(handler, requestType, params);
    }

    /**
     * A new story of a person (socket packet 150/151, or the push): the system notification that
     * opens it (info holds the <storyPostId>).
     */
    public void showStoryNotification(Context context, String info, Long fromProfileId, String fromName, String subType) {
        app.dialogs.NotificationHelper.INSTANCE.sendNotification(context, info, "TYPE_STORY", null, fromName, fromProfileId,
                context.getString(com.mobile.android.eris.R.string.story_post_notification));
    }

    // ---------------------------------------------------------------- preferences

    /**
     * Null when the key was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String readSetting(String key) {
        return getString(key);
    }

    public String getPreference(String key) {
        return getString(key);
    }

    public String getConfigValue(String key) {
        return getString(key);
    }

    public String getSetting(String key) {
        return getString(key);
    }

    public String getPref(String key) {
        return getString(key);
    }

    public String getUserData(String key) {
        return getString(key);
    }

    public String get(String key) {
        return getString(key);
    }

    public String readString(String key) {
        return getString(key);
    }

    public String getMetadata(String key) {
        return getString(key);
    }

    public String findLocalString(String key) {
        return getString(key);
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }

    public void setValue(String key, String value) {
        putString(key, value);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void storeString(String key, String value) {
        putString(key, value);
    }

    public void store(String key, String value) {
        putString(key, value);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void saveSetting(String key, String value) {
        putString(key, value);
    }

    public void putSetting(String key, String value) {
        putString(key, value);
    }

    public void setPref(String key, String value) {
        putString(key, value);
    }

    public void removeValue(String key) {
        remove(key);
    }

    public void removeSetting(String key) {
        remove(key);
    }

    // ---------------------------------------------------------------- images

    /**
     * Loads an image. source is a URL or file path, or a
     * person, whose profile photo URL is built from it. The options follow the callers' order:
     * a String before the view is a query added to the URL ("smallImage=true&circle=true"); the
     * ImageView (or LottieAnimationView, which plays the animation with the given repeat count);
     * then the mode: "circle", "loadAsBitmap", "bitmap_transition", or "radius" followed by the
     * corner radius in dp. A DrawableCallback or BitmapCallback receives the image instead of the
     * view.
     */
    public void loadImage(Object source, Object... options) {
        show(source, options);
    }

    public void load(Object source, Object... options) {
        show(source, options);
    }

    public void loadUrl(Object source, Object... options) {
        show(source, options);
    }

    public void loadBitmap(Object source, Object... options) {
        show(source, options);
    }

    public void loadGif(Object source, Object... options) {
        show(source, options);
    }

    public void loadGifInto(Object source, Object... options) {
        show(source, options);
    }

    public void loadLottie(Object source, Object... options) {
        show(source, options);
    }

    public void loadRounded(Object source, Object... options) {
        show(source, options);
    }

    public void loadCircleImage(Object source, Object... options) {
        show(source, options);
    }

    public void loadImageByCorp(Object source, Object... options) {
        show(source, options);
    }

    public void loadStyledImage(Object source, Object... options) {
        show(source, options);
    }

    public void display(Object source, Object... options) {
        show(source, options);
    }

    public void displayUrl(Object source, Object... options) {
        show(source, options);
    }

    public void loadUserImage(Object source, Object... options) {
        show(source, options);
    }

    public void loadProfileImage(Object source, Object... options) {
        show(source, options);
    }

    public void loadProfile(Object source, Object... options) {
        show(source, options);
    }

    public void loadAvatar(Object source, Object... options) {
        show(source, options);
    }

    public void displayUser(Object source, Object... options) {
        show(source, options);
    }

    public void loadObject(Object source, Object... options) {
        show(source, options);
    }

    public void loadBookingImage(Object source, Object... options) {
        show(source, options);
    }

    public void loadPhoto(Object source, Object... options) {
        show(source, options);
    }

    public void loadUserPhoto(Object source, Object... options) {
        show(source, options);
    }

    public void loadImageWithCallback(Object source, Object... options) {
        show(source, options);
    }

    public void loadProfilePhoto(Object source, Object... options) {
        show(source, options);
    }

    private void show(Object source, Object[] options) {
        try {
            String query = "";
            ImageView view = null;
            String mode = null;
            String modeValue = null;
            Integer repeatCount = null;
            Object callback = null;
            for (Object option : options) {
                if (option instanceof ImageView) {
                    view = (ImageView) option;
                } else if (option instanceof String) {
                    if (view == null && callback == null) {
                        query = (String) option;
                    } else if (mode == null) {
                        mode = (String) option;
                    } else {
                        modeValue = (String) option;
                    }
                } else if (option instanceof Integer) {
                    repeatCount = (Integer) option;
                } else if (option != null) {
                    callback = option;
                }
            }
            String url;
            if (source instanceof Booking) {
                url = com.mobile.eris.activity.ImageLoader.buildProfileImageUrl((Booking) source, query);
            } else {
                url = (String) source;
                if (url == null) {
                    return;
                }
                if (query != null && !query.isEmpty()) {
                    url = url + (url.contains("?") ? "&" : "?") + query;
                }
            }
            // a Lottie view shows a picture too (the reaction popup's icons): only a .json plays
            if (view instanceof LottieAnimationView && app.util.AppUtils.isLottie(url)) {
                LottieAnimationView lottieView = (LottieAnimationView) view;
                lottieView.setAnimationFromUrl(url);
                if (repeatCount != null) {
                    lottieView.setRepeatCount(repeatCount);
                }
                lottieView.playAnimation();
                return;
            }
            Context context = view != null ? view.getContext() : ApplicationExt.getInstance();
            if (callback instanceof DrawableCallback) {
                final DrawableCallback drawableCallback = (DrawableCallback) callback;
                Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        drawableCallback.onDrawableReady(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
                return;
            }
            if (callback instanceof BitmapCallback) {
                final BitmapCallback bitmapCallback = (BitmapCallback) callback;
                Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmapCallback.onBitmapReady(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
                return;
            }
            if (view == null) {
                return;
            }
            if ("loadAsBitmap".equals(mode) || "bitmap_transition".equals(mode)) {
                RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url);
                if ("bitmap_transition".equals(mode)) {
                    builder = builder.transition(BitmapTransitionOptions.withCrossFade());
                }
                builder.into(view);
                return;
            }
            RequestBuilder<Drawable> builder = Glide.with(context).load(url);
            if ("circle".equals(mode)) {
                builder = builder.circleCrop();
            } else if ("radius".equals(mode) && modeValue != null) {
                float density = context.getResources().getDisplayMetrics().density;
                builder = builder.transform(new RoundedCorners(Math.max(1, Math.round(Float.parseFloat(modeValue) * density))));
            }
            builder.into(view);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, false);
        }
    }
}
