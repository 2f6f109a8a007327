/*
 * Drives the message composer at the bottom of a chat or profile screen: it binds the input views,
 * sends text, stickers, Giphy images, photos, locations and recorded audio or video, and echoes
 * each sent message into the visible chat list. loadBottomBar must run first, because it captures
 * the views, the partner's profileId and the chatWindow flag that almost every other method reads.
 * Text goes from translateAndSendChatMesssage to saveChatMessage to sendChatMessage, which uses
 * the WebSocket or the async SEND_MSG remote call. Recording is a small state machine kept in the
 * microphone view's tag ("AI", "VI", "AS", "VS"), which the touch listener, onRecordingStart,
 * onRecordingCompleted and the recorder threads all read.
 */
package com.mobile.eris.msg;

import app.util.PurchaseCallback;

import app.base2.LocationFix;
import app.util.LocationHelper;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.giphy.sdk.core.models.Media;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.chatext.ChatIntegrator;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.img.ImagePicker;
import com.mobile.eris.img.URLDrawable;
import com.mobile.eris.media.MediaCapturer;
import com.mobile.eris.media.MediaProxy;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.Cache;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Coin;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.profile.UpdateUserFragment;
import com.mobile.eris.remote.IRemoteExecutor;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements IRemoteExecutor so that the SEND_MSG call started in sendChatMessage comes back to
 * onPreExecute and onPostExecute on this same instance.
 */
public class ChatHandler implements IRemoteExecutor, Serializable {

    public static final String GROUP_MEMBER = "group_member";
    public static final String GROUP_OWNER = "group_owner";

    ChatActivity chatActivity;
    /**
     * True only when loadBottomBar found that the current root view is the chat activity's
     * coordinator layout; the same handler also serves screens without a message list, where
     * messages are sent but not displayed or cached.
     */
    boolean chatWindow = false;
    ChatPhotos chatPhotos = null;
    ChatFaces chatFaces = null;
    ChatIntegrator chatIntegrator = null;
    View rootView = null;
    Integer keyboardHeight = null;
    boolean keyboardVisible = false;
    /**
     * Set by loadBottomBar; until then showChatBottomFrame returns false at once, because the
     * views it looks up have not been bound.
     */
    boolean frameLoaded = false;
    EmoticonHandler emoticonHandler;
    /**
     * Last value passed to showChatBottomFrame; onHideKeyboard reads it so that ads are not shown
     * again while a bottom frame still covers their space.
     */
    boolean chatBottomFrameVisibility;
    CountDownTimer countDownTimer;
    /**
     * Partner (or group) id captured by loadBottomBar and used as the recipient by every send path
     * that does not take an explicit id.
     */
    Long profileId;
    /**
     * Text shown in the paid-message dialog; while it is null, checkRestrictedByFilter never
     * blocks a message.
     */
    String restrictedByFilterMsg;
    Shimmer shimmer;
    MediaCapturer mediaCapturer;
    private float startX;
    private float startY;
    /**
     * Largest movement, in touch coordinates on either axis, for which isAClick still treats a
     * microphone press and release as a tap.
     */
    private int CLICK_ACTION_THRESHHOLD = 200;
    /**
     * Milliseconds the microphone must be held before a move event starts recording; shorter holds
     * stay in the idle tag state.
     */
    private int MIN_CLICK_DURATION = 500;
    private long startClickTime;
    /**
     * Raw X of the microphone press, the anchor for slide-to-cancel; set to -1 once a slide has
     * cancelled recording, so the following ACTION_UP does not complete the recording a second
     * time.
     */
    int xPosDragInitial;
    /**
     * Leftward slide distance in pixels, computed from 70 in loadBottomBar, beyond which an active
     * recording is cancelled.
     */
    int xPosDragThreshold;

    EditText messageText;
    ImageView messageSendButton;
    ImageView messageVoiceMicrophone;
    ImageView messageCameraIcon;
    ImageView messagePhotoIcon;
    ImageView messageFacesIcon;
    ImageView messageSpeechToTextIcon;
    ImageView messageMoreIcon;
    ImageView messageSearchIcon;
    LinearLayout messageGeoLocationLayout;
    LinearLayout messageMediaSelectionLayout;
    ImageView messageRecordIcon;
    RelativeLayout chatContainerLayout;
    TextView messageRecordTime;
    ShimmerTextView messageRecordSlideCancel;

    TextToSpeech textToSpeech = null;

    /**
     * Path prefix that marks a sticker reference inside typed text; getContentWithEmotion turns
     * each match into an img tag and hasOnlyStickerGrp1 uses it as a quick pre-check.
     */
    String emotionIndicator = "/img/stickers/grp1/";
    /**
     * Last member status sent by notifyGroupMemberStatus; null until the first call.
     */
    Boolean groupMemberStatus = null;

//***** *****  *****  *****  *****
//***** Getters and setters *****
//***** *****  *****  *****  *****

    public ChatPhotos getChatPhotos() {
        return chatPhotos;
    }

    public ChatActivity getChatActivity() {
        return chatActivity;
    }

    public ChatFaces getChatFaces() {
        return chatFaces;
    }

    public ChatIntegrator getChatIntegrator() {
        return chatIntegrator;
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

//***** *****  *****  *****  *****
//***** Chat functions *****
//***** *****  *****  *****  *****

    private Person getSimplifiedMe() {
        // Copies only the display fields of the signed-in user into a fresh Person, so a locally
        // echoed message carries the sender's name, avatar and status without sharing the full
        // user object.
        Person person = new Person();
        Person me = UserData.getInstance().getUser();
        person.setId(me.getId());
        person.setAvatarId(me.getAvatarId());
        person.setName(me.getName());
        person.setAge(me.getAge());
        person.setProfilePhotoId(me.getProfilePhotoId());
        person.setStatus(me.getStatus());
        person.setMembership(me.getMembership());
        person.setHideMyAge(me.isHideMyAge());
        return person;
    }

    /**
     * Builds the local Msg for an outgoing message and, when in the chat window, shows it in the
     * list at once with status "P". The id either comes from sendChatMessage or, for messages
     * awaiting translation, is only a timestamp, because the real send happens later in
     * updateAndSendTranslatedMsg. Outside the chat window the returned Msg holds just its id.
     */
    public Msg saveChatMessage(Long msgId, Long profileId, String content, String subType, String subject, int translateStatus) {

        Long newMsgId;
        // translateStatus 1 means the text is about to be translated, so nothing goes to the
        // server now and the current time in milliseconds serves as the local id.
        if (translateStatus == 1) {
            newMsgId = DateUtil.getCurrentDateInMillis();
        } else {
            newMsgId = sendChatMessage(msgId, profileId, content, subType, subject);
        }

        //***** Append to model class and update list view
        Msg msg = new Msg();
        msg.setId(newMsgId);
        // Outside the chat window there is no list to update, so only the id is set on the
        // returned Msg.
        if (chatWindow) {
            if (content != null) {
                msg.setContent(StringUtil.trim(content));
            }
            msg.setMe(true);
            msg.setFromProfileId(UserData.getInstance().getUser().getId());
            msg.setToProfileId(profileId);
            msg.setMsgId(newMsgId);
            msg.setStatus("P");
            msg.setType("M");
            msg.setSubType(subType);
            msg.setSubject(subject);
            msg.setCrDate(DateUtil.getCurrentDate());
            msg.setPerson(getSimplifiedMe());
            msg.setTranslateStatus(translateStatus);
            ChatLoader.getInstance().displayMessage(msg);
            // Messages waiting for translation are left out of the cache here;
            // updateAndSendTranslatedMsg appends them once the translated text is in place, so
            // each message is cached only once.
            if (translateStatus != 1) {
                Cache.getInstance().appendChatToCache(msg, chatActivity.isGroupChat());
            }
            //***** *****
        }
        //***** *****
        return msg;
    }

    /**
     * Replaces sticker paths such as /img/stickers/grp1/102_smiley.png, ending at the next space,
     * with img tags pointing to the server context path.
     */
    private String getContentWithEmotion(String text) {

        // Scans forward from currIndex so that each replacement is handled once. Example: "hi
        // /img/stickers/grp1/5.png ok" finds the path at 3, ends at the following space, and
        // yields "hi <img src=\"CTX/img/stickers/grp1/5.png\" /> ok", where CTX is the server
        // context path.
        int currIndex = 0;
        String emotionHtml;

        while (true) {
            int startIndex = text.indexOf(emotionIndicator, currIndex);
            if (startIndex == -1) {
                break;
            }
            // A sticker path runs until the next space; with no space after it, the path runs to
            // the end of the text.
            int endIndex = text.indexOf(" ", startIndex);
            if (endIndex == -1) {
                endIndex = text.length();
            }
            String contextRelativePath = TextUtils.htmlEncode(text.substring(startIndex, endIndex));
            emotionHtml = "<img src=\"" + UserData.getInstance().getServer().getContextPath() + contextRelativePath + "\" />";
            text = text.substring(0, startIndex) + emotionHtml + text.substring(endIndex);
            // Moves the search past the inserted tag; without this, the indicator inside the new
            // src attribute would match again and the loop would never end.
            currIndex = startIndex + emotionHtml.length();
        }

        return text;
    }

    /**
     * Returns true only when the content, with every <...> tag removed, is empty. For example, a
     * message that is only a sticker img tag skips translation, while "hello <img ...>" does not.
     * Content without the sticker indicator returns false at once.
     */
    private boolean hasOnlyStickerGrp1(String content) {
        if (content != null && content.contains(emotionIndicator)) {
            content = content.trim();
            int p1 = content.indexOf('<');
            // Searches for '>' only after the '<' just found. When no '<' is left, p1 is -1 and
            // the loop ends on that test alone.
            int p2 = content.indexOf('>', p1 + 1);
            while (p1 != -1 && p2 != -1) {
                String html = content.substring(p1, p2 + 1);
                // replace removes every copy of this exact tag at once, so repeated identical
                // stickers cost one pass.
                content = content.replace(html, "");
                p1 = content.indexOf('<');
                p2 = content.indexOf('>', p1 + 1);
            }
            if (StringUtil.isEmpty(content)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback from the translator once a message saved with translateStatus 1 has its translated
     * content. It refreshes the list so the new text shows, caches the message, and only then
     * sends it to the server under the id it was shown with.
     */
    public void updateAndSendTranslatedMsg(Msg msg) {
        if (msg != null) {
            if (chatActivity != null && ChatLoader.getInstance() != null && ChatLoader.getInstance().getListAdapter() != null) {
                ChatLoader.getInstance().getListAdapter().notifyDataSetChanged();
                Cache.getInstance().appendChatToCache(msg, chatActivity.isGroupChat());
            }
            // The subject is passed as null here, so in a group chat sendChatMessage sets it to
            // the group role alone.
            sendChatMessage(msg.getId(), msg.getToProfileId(), msg.getContent(), msg.getSubType(), null);
        }
    }

    /**
     * Entry point for typed text and for paid messages re-sent with subType "C". Empty text is
     * dropped. Sticker paths become img tags before anything else, so the translator check and the
     * server both see the HTML form.
     */
    public void translateAndSendChatMesssage(ChatActivity chatActivity, Long profileId, String content, String subType) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }

            content = getContentWithEmotion(content);

            if (chatWindow) {
                if (ChatLoader.getInstance().getChat() != null) {
                    // Translation applies only when the server enables it, the chat has
                    // translation switched on with a target language, and the content is more than
                    // sticker tags.
                    boolean validForTranslation = (UserData.getInstance().getServer().isTranslatorEnabled() && !StringUtil.isEmpty(content) && ChatLoader.getInstance().getChat().getTranslate() != null && ChatLoader.getInstance().getChat().getTranslate().isToTranslate() && !StringUtil.isEmpty(ChatLoader.getInstance().getChat().getTranslate().getToLanguage()) && !hasOnlyStickerGrp1(content));
                    // The translator must also find translatable text in the content. In that case
                    // the message is shown at once as pending (status 1) and translateText later
                    // calls back updateAndSendTranslatedMsg with the same Msg.
                    if (validForTranslation && (ChatLoader.getInstance().getTranslator().getTranslatableText(content) != null)) {
                        Msg msg = saveChatMessage(null, profileId, content, subType, null, 1);
                        ChatLoader.getInstance().getTranslator().translateText(this, content, msg);
                    } else {
                        // When the loader has no chat object, neither branch runs and nothing is
                        // saved or sent.
                        saveChatMessage(null, profileId, content, subType, null, 0);
                    }
                }
            } else {
                // Outside the chat window, translation is never attempted and the message is sent
                // as is.
                saveChatMessage(null, profileId, content, subType, null, 0);
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Sends the selected Giphy media as an image message
     *
     * @param media
     */
    public void sendGiphyMedia(Media media) {

        // Hide chat frame
        showChatBottomFrame(false, null);

        //***** Invoke API
        String attachedImg = "<img m-type=\"giphy\" m-height=\"" + media.getImages().getFixedWidthSmall().getHeight() + "\" m-width=\"" + media.getImages().getFixedWidthSmall().getWidth() + "\" m-id=\"" + media.getId() + "\" src=\"" + media.getImages().getFixedWidthSmall().getGifUrl() + "\" />";
        // The img tag carries the fixed-width-small GIF URL plus its size and Giphy id in m-
        // attributes, and goes out with subType "E".
        saveChatMessage(null, profileId, "" + attachedImg, "E", null, 0);
    }

    /**
     * Builds one HTML fragment holding every photo currently in chatPhotos' selection and sends it
     * as a single message with subType "P". Each photo becomes a clickable span around an img
     * pointing at the server's image endpoint, with additionalParams appended to the query when
     * given.
     */
    public void sendPhotos(boolean adultAllowed, String additionalParams) {

        // Hide chat frame
        showChatBottomFrame(false, null);

        //***** Prepare message with images
        StringBuilder attachedImages = new StringBuilder();
        for (Long fileId : chatPhotos.getSelectedPhotoList()) {
            // Photos that ChatPhotos rates as adult are marked, and passing adultAllowed as true
            // marks every photo in the batch, whatever its own rating.
            boolean hasAdultRating = ChatPhotos.isAdultAttachmentPhoto(fileId);
            if (adultAllowed) {
                hasAdultRating = true;
            }
            String sensitiveContent = "";
            String sensitiveContentClassName = "";
            if (hasAdultRating) {
                // "&amp;" is used because the URL sits inside an HTML attribute. Adult photos also
                // get the blurimage class.
                sensitiveContent = "&amp;adult=true";
                sensitiveContentClassName = " class=\"blurimage\"  ";
            }

            String imgTag;
            if (additionalParams != null) {
                imgTag = "<img src=\"" + UserData.getInstance().getServer().getContextPath() + "/image?fileId=" + fileId + "&amp;attachmentImage=true" + sensitiveContent + "&amp;" + additionalParams + "\" " + sensitiveContentClassName + "  />";
            } else {
                imgTag = "<img src=\"" + UserData.getInstance().getServer().getContextPath() + "/image?fileId=" + fileId + "&amp;attachmentImage=true" + sensitiveContent + "\"  " + sensitiveContentClassName + "  />";
            }
            // The span carries the recipient and file id as img- attributes and calls
            // openImageUrl(this) on click; the line breaks before and after keep each photo on its
            // own line.
            String data = "<br/><span img-attach=\"T\" img-profileid=\"" + profileId + "\" img-fileid=\"" + fileId + "\" onclick=\"openImageUrl(this);\" style=\"cursor: pointer;\"   >";
            data += imgTag + "</span><br/>";
            attachedImages.append(data);
        }
        //***** ***** *****

        saveChatMessage(null, profileId, "" + attachedImages, "P", null, 0);
    }

    /**
     * Keeps recently sent stickers as one comma-separated string in app storage, newest first,
     * with at most 48 entries. Example: stored "a,b," and new item "c" give "c,a,b,". An item
     * already present as "item," is skipped entirely, so it is not moved to the front.
     */
    private void addToStickerHistory(String item) {
        String appStorageContent = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.STICKER_ITEM_HISTORY);
        if (appStorageContent != null && appStorageContent.contains(item + ",")) {
            return;
        }
        String newContent = item + "," + (appStorageContent == null ? "" : appStorageContent);
        // split drops the trailing empty string left by the final comma, so the count includes
        // only real entries.
        String[] values = newContent.split(",");
        int count = 0;
        StringBuilder buffer = new StringBuilder();
        for (String value : values) {
            buffer.append(value + ",");
            count++;

            //***** Keep at most 48 items in the history
            if (count >= 48) {
                break;
            }
        }
        ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.STICKER_ITEM_HISTORY, buffer.toString());
    }

    /**
     * The image path is appended to the context path plus "/img", so it is expected to start with
     * a slash. The message goes out with a null subType, and then the path is recorded in the
     * sticker history.
     */
    public void sendStickerIcon(String imagePath) {

        String attachedImg = "<img src=\"" + UserData.getInstance().getServer().getContextPath() + "/img" + imagePath + "\" />";
        saveChatMessage(null, profileId, attachedImg, null, null, 0);

        addToStickerHistory(imagePath);
    }

//***** *****  *****  *****  *****
//***** Group functions *****
//***** *****  *****  *****  *****

    public void notifyGroupMemberStatus(Long profileId, boolean onlineStatus) {
        // Sends a status-only WebSocket message with type 102 when online is true and 103
        // otherwise, with null content and the current time as the id.
        int msgType = 102;
        if (!onlineStatus) {
            msgType = 103;
        }

        // Sends only while no status has been recorded yet or the last one was true. Once false
        // has been stored, later calls send nothing, including a later true.
        if (groupMemberStatus == null || groupMemberStatus == true) {
            groupMemberStatus = onlineStatus;
            ActivityUtil.getInstance().getMainActivity().getWebSocket().buildAndSendChatMessage(profileId, null, null, null, DateUtil.getCurrentDateInMillis(), null, msgType);
        }
    }

//***** *****  *****  *****  *****
//***** Bottom bar load and processing functions *****
//***** *****  *****  *****  *****

    public void loadBottomBar(ChatActivity chatActivity, View rootView, Long profileId) {
        // Binds the composer for one screen and must run before the other methods, since they use
        // the views and state set here. Without server settings it returns before anything is
        // bound, and frameLoaded stays false.
        if (UserData.getInstance().getServer() == null) {
            return;
        }

        this.profileId = profileId;
        // Set before the views are found, so showChatBottomFrame is allowed from here on even if
        // the method returns early below.
        frameLoaded = true;

        //***** Populate initial variables
        this.rootView = rootView;
        this.chatActivity = chatActivity;

        messageText = (EditText) rootView.findViewById(R.id.message_text);
        messageSendButton = (ImageView) rootView.findViewById(R.id.message_send_button);
        messageVoiceMicrophone = (ImageView) rootView.findViewById(R.id.message_voice_microphone);
        messageCameraIcon = (ImageView) rootView.findViewById(R.id.message_camera_icon);
        messagePhotoIcon = (ImageView) rootView.findViewById(R.id.message_photo_icon);
        messageFacesIcon = (ImageView) rootView.findViewById(R.id.message_faces_icon);
        messageGeoLocationLayout = (LinearLayout) rootView.findViewById(R.id.message_geo_location_layout);
        messageSpeechToTextIcon = (ImageView) rootView.findViewById(R.id.message_speech_to_text_icon);
        messageMoreIcon = (ImageView) rootView.findViewById(R.id.message_more_icon);
        messageSearchIcon = (ImageView) rootView.findViewById(R.id.message_search_icon);
        messageRecordIcon = (ImageView) rootView.findViewById(R.id.message_record_icon);
        messageRecordTime = (TextView) rootView.findViewById(R.id.message_record_time);
        messageRecordSlideCancel = (ShimmerTextView) rootView.findViewById(R.id.message_record_slide_cancel);
        messageMediaSelectionLayout = (LinearLayout) rootView.findViewById(R.id.message_media_selection_layout);
        chatContainerLayout = (RelativeLayout) rootView.findViewById(R.id.chat_container_layout);
        shimmer = new Shimmer();
        // Pixel form of 70, used as the slide-to-cancel distance.
        xPosDragThreshold = ScreenUtil.getPixel(rootView.getContext(), 70);

        View currentRootView = ActivityStateManager.getInstance().getCurrentRootView();
        // Decides once per load whether this composer sits in the chat screen; saveChatMessage,
        // the typing notifier, the ad toggles and the result toasts all branch on it.
        chatWindow = (currentRootView != null && currentRootView.getId() == R.id.coordinatorActivityChat);

        chatPhotos = new ChatPhotos();
        chatFaces = new ChatFaces();
        chatIntegrator = new ChatIntegrator();
        // Recording limits come from the server in seconds and are given to the capturer in
        // milliseconds, e.g. 60 becomes 60000.
        mediaCapturer = new MediaCapturer(UserData.getInstance().getServer().getMediaAudioRecordingTime() * 1000, UserData.getInstance().getServer().getMediaVideoRecordingTime() * 1000);
        // When the server's Giphy key is the string "0", the search button is hidden and the Giphy
        // frame cannot be opened from it.
        if ("0".equals(UserData.getInstance().getServer().getGiphyApiKey())) {
            messageSearchIcon.setVisibility(View.GONE);
        }
        // Without a text field the helpers above exist, but no emoticon handler or listener is
        // attached.
        if (messageText == null) {
            return;
        }
        //***** *****
        emoticonHandler = new EmoticonHandler(messageText);

        View chatFaceLayout = rootView.findViewById(R.id.chat_emotion_layout);
        View chatPhotosLayout = rootView.findViewById(R.id.chat_photo_layout);
        View chatIntegratorLayout = rootView.findViewById(R.id.chat_integrated_layout);
        View chatMoreLayout = rootView.findViewById(R.id.chat_more_layout);

        //***** Send button on click
        messageSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String content = messageText.getText().toString();
                    messageText.setText("");
                    // Clears the text box first. If the photo frame is open with photos selected,
                    // the photos are sent and the typed text is dropped; otherwise the text goes
                    // through the paid-message check.
                    if ((chatPhotos != null) && (chatPhotosLayout.getVisibility() == View.VISIBLE) && (chatPhotos.getSelectedPhotoList().size() > 0)) {
                        sendPhotos(false, null);
                    } else {
                        // checkRestrictedByFilter returns true when it has taken over with a
                        // dialog; that dialog sends the message itself if the user confirms.
                        if (!checkRestrictedByFilter(content)) {
                            translateAndSendChatMesssage(chatActivity, profileId, content, null);
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });
        //***** *****

        //***** Send location on click
        messageGeoLocationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String[] permissions = new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityStateManager.getInstance().getCurrentActivity().requestPermission(permissions, new PickerCallback() {
                        @Override
                        public void openPicker() {
                            try {
                                // Prefers the last fix from LocationHelper, then the coordinates
                                // saved on the user's profile, and falls back to 0,0 when neither
                                // exists.
                                LocationFix location = LocationHelper.lastLocation;
                                double lat = 0.0D;
                                double lng = 0.0D;
                                if (location != null) {
                                    lat = location.latitude;
                                    lng = location.longitude;
                                } else {
                                    if (UserData.getInstance().getUser() != null) {
                                        lat = UserData.getInstance().getUser().getLat();
                                        lng = UserData.getInstance().getUser().getLng();
                                    }
                                }
                                //***** Initialize activity
                                Intent myIntent = new Intent(ActivityStateManager.getInstance().getCurrentActivity(), LocationMapActivity.class);
                                myIntent.putExtra(GlobalParams.LAT, lat);
                                myIntent.putExtra(GlobalParams.LNG, lng);
                                myIntent.putExtra(GlobalParams.PROFILE_ID, profileId);
                                myIntent.putExtra(GlobalParams.MAP_ONLY_VIEW, false);
                                //***** *****

                                ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.CHAT_HANDLER, ChatHandler.this);
                                ActivityStateManager.getInstance().getCurrentActivity().startActivity(myIntent);

                            } catch (Throwable e) {
                                ExceptionHandler.getInstance().handle(e);
                            }
                        }

                        @Override
                        public void onEmpty() {

                        }
                    });
                } catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });
        //***** *****

        //***** Convert speech to text on click
        messageSpeechToTextIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String[] permissions = new String[]{
                            Manifest.permission.RECORD_AUDIO};

                    ActivityStateManager.getInstance().getCurrentActivity().requestPermission(permissions, new PickerCallback() {
                        @Override
                        public void openPicker() {
                            try {
                                getLanguageAndInvokeSpeechRecognizer();
                            } catch (Throwable e) {
                                ExceptionHandler.getInstance().handle(e);
                            }
                        }

                        @Override
                        public void onEmpty() {

                        }
                    });
                } catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });
        //***** *****

        //***** Upload new photo on camera button click
        messageCameraIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String[] permissions = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    ActivityStateManager.getInstance().getCurrentActivity().requestPermission(permissions, new PickerCallback() {
                        @Override
                        public void openPicker() {
                            try {
                                chatPhotos.chatHandler = ChatHandler.this;
                                // The loader first clears the selection so that only the new
                                // camera photo is sent. When the user's sex field is "M", the
                                // photo first goes through the adult confirmation in ChatPhotos
                                // instead of being sent directly.
                                chatPhotos.initForCamera(ChatHandler.this, new ImagePicker.ImageLoader() {
                                    @Override
                                    public void imageLoaded(Long photoId) {
                                        chatPhotos.getSelectedPhotoList().clear();
                                        if ("M".equals(UserData.getInstance().getUser().getSex())) {
                                            // Show confirmation if photo is of adult rating
                                            chatPhotos.showAdultPhotoConfirmation(photoId, true);
                                        } else {
                                            chatPhotos.getSelectedPhotoList().add(photoId);
                                            sendPhotos(false, null);
                                        }
                                    }
                                });

                                ActivityStateManager.getInstance().getCurrentActivity().startActivityForResult(
                                        chatPhotos.getImagePicker().getPickImageIntent(true, true, false, false),
                                        ActivityRequests.PICK_IMAGE_MULTIPLE);
                            } catch (Throwable e) {
                                ExceptionHandler.getInstance().handle(e);
                            }
                        }

                        @Override
                        public void onEmpty() {

                        }
                    });
                } catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });
        //***** *****

        //***** Show photos of user on photo button click
        final ChatHandler _chatHandler = this;
        messagePhotoIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chatPhotos.initPhotosFrame(_chatHandler);
            }
        });
        //***** *****

        //***** Show faces on face button click
        messageFacesIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chatFaces.initFacesFrame(_chatHandler);
            }
        });
        //***** *****

        //***** Show other integrator on search button click
        messageSearchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chatIntegrator.initFrame(_chatHandler, null);
            }
        });
        //***** *****

        //***** Show other items on more button click
        messageMoreIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The more frame is sized with the large offset (isSmall false) before being
                    // shown.
                    enableBottomView(getRootView().findViewById(R.id.chat_more_layout), false);
                    showChatBottomFrame(true, R.id.chat_more_layout);
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });
        //***** *****

        //***** Close open bottom frames and show keyboard on touch
        messageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Any press on the text field closes whichever bottom frame is open, then gives
                // focus back and forces the keyboard up. Returning false lets the EditText still
                // handle the touch itself.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // a potential click
                    boolean batchSwitch = false;
                    if (chatFaceLayout.getVisibility() == View.VISIBLE) {
                        showChatBottomFrame(false, R.id.chat_emotion_layout);
                        batchSwitch = true;
                    }

                    if (chatPhotosLayout.getVisibility() == View.VISIBLE) {
                        showChatBottomFrame(false, R.id.chat_photo_layout);
                        batchSwitch = true;
                    }

                    if (chatIntegratorLayout.getVisibility() == View.VISIBLE) {
                        showChatBottomFrame(false, R.id.chat_integrated_layout);
                        batchSwitch = true;
                    }

                    if (chatMoreLayout.getVisibility() == View.VISIBLE) {
                        showChatBottomFrame(false, R.id.chat_more_layout);
                        batchSwitch = true;
                    }

                    if (batchSwitch) {
                        messageText.requestFocus();
                        messageText.setFocusable(true);
                        InputMethodManager keyboard = (InputMethodManager) ActivityStateManager.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
                return false;
            }
        });

        //***** ***** *****

        //***** Make send button and microphone visibility based on text box
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Boolean textChanged = false;
                // Text that StringUtil counts as empty shows the microphone again; any other text
                // shows the send button.
                if ((s != null) && (!StringUtil.isEmpty(s.toString()))) {
                    textChanged = true;
                }
                if (textChanged) {
                    if (chatWindow) {
                        // Each non-empty change in the chat window goes to the shared timers as a
                        // typing notice for this chat and profile.
                        ActivityUtil.getInstance().getMainActivity().getDelegator().getTimers().sendChatMsgTyped(chatActivity, profileId);
                    }
                }
                if (textChanged) {
                    setMessageSendButtonVisibility(View.VISIBLE);
                } else {
                    setMessageSendButtonVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //***** ***** *****

        //***** Voice microphone actions
        messageVoiceMicrophone.setTag("AI");
        // Press-and-hold gesture for recording. A short tap toggles between the "AI" and "VI"
        // tags. Holding at least MIN_CLICK_DURATION and then moving starts recording and turns the
        // tag into "AS" or "VS". Sliding left beyond xPosDragThreshold cancels, and releasing
        // otherwise completes the recording and sends it.
        messageVoiceMicrophone.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                try {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        // Raw X is kept for the slide distance across the screen, while the
                        // view-local X and Y feed the tap test on release.
                        xPosDragInitial = (int) ev.getRawX();
                        startX = ev.getX();
                        startY = ev.getY();
                        startClickTime = DateUtil.getCurrentDateInMillis();

                        // If any of the four permissions is missing, they are requested and false
                        // is returned. Under Android's touch rules this view then receives no
                        // further events for this gesture, so no recording can start until the
                        // permissions are granted.
                        if (ContextCompat.checkSelfPermission(ActivityStateManager.getInstance().getCurrentActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(ActivityStateManager.getInstance().getCurrentActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(ActivityStateManager.getInstance().getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(ActivityStateManager.getInstance().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            ActivityStateManager.getInstance().getCurrentActivity().requestPermission(permissions, new PickerCallback() {
                                @Override
                                public void openPicker() {
                                }

                                @Override
                                public void onEmpty() {
                                }
                            });
                            return false;
                        }

                    } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        float endX = ev.getX();
                        float endY = ev.getY();
                        // A release close to the press point with the tag still idle counts as a
                        // tap and switches the recording mode. A slide that already cancelled has
                        // set xPosDragInitial to -1, so the else branch skips completion.
                        // onRecordingCompleted also returns at once when no recording is active.
                        if (isAClick(startX, endX, startY, endY) && ("AI".equals(messageVoiceMicrophone.getTag()) || "VI".equals(messageVoiceMicrophone.getTag()))) {
                            changeRecordingMethod();
                        } else if (xPosDragInitial != -1) {
                            onRecordingCompleted(false);
                        }
                    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

                        int xPosDragFinal = (int) ev.getRawX();
                        int diff = xPosDragInitial - xPosDragFinal;
                        // Only an idle tag can start recording, so this block runs once per
                        // gesture: after the tag changes to "AS" or "VS", later move events skip
                        // it.
                        if ("AI".equals(messageVoiceMicrophone.getTag()) || "VI".equals(messageVoiceMicrophone.getTag())) {
                            Long currTime = DateUtil.getCurrentDateInMillis();
                            long clickDuration = currTime - startClickTime;
                            if ((xPosDragInitial != -1) && (clickDuration >= MIN_CLICK_DURATION)) {
                                // Non-VIP users get a toast on every qualifying move event, and
                                // the tag stays idle.
                                if (!UserData.getInstance().getUser().isVipMember()) {
                                    ActivityStateManager.getInstance().getCurrentActivity().showToast(StringUtil.getString(R.string.account_vip_required_media_messages));
                                    return false;
                                }

                                if ("AI".equals(messageVoiceMicrophone.getTag())) {
                                    messageVoiceMicrophone.setTag("AS");
                                } else {
                                    messageVoiceMicrophone.setTag("VS");
                                }

                                onRecordingStart();
                            }
                        }
                        if ("AS".equals(messageVoiceMicrophone.getTag()) || "VS".equals(messageVoiceMicrophone.getTag())) {
                            // diff is positive when the finger moves left of the press point. Past
                            // the threshold the recording is cancelled. Example with a 70-derived
                            // threshold of 190: a diff of 200 cancels, a diff of 120 pushes the
                            // container's right margin to 120 so the bar follows the finger, and a
                            // negative diff (moving right) changes nothing.
                            if (diff > xPosDragThreshold) {
                                xPosDragInitial = -1;
                                onRecordingCompleted(true);
                            } else if (diff >= 0) {
                                LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) chatContainerLayout.getLayoutParams();
                                parms.setMargins(0, 0, diff, 0);
                                chatContainerLayout.setLayoutParams(parms);
                            }
                        }
                    }
                    // processed
                    return true;
                } catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                }
                return false;
            }
        });
        //***** ***** *****

        //***** Media files selection
        messageMediaSelectionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Offers previously recorded videos for selection; with no files a snackbar warns
                // instead of opening the picker.
                List<File> files = MediaCapturer.getVideoMediaFilePreviews();
                BaseActivity baseActivity = ActivityStateManager.getInstance().getCurrentActivity();
                //***** Initialize activity
                if (files != null && files.size() != 0) {
                    Intent myIntent = new Intent(baseActivity.getApplicationContext(), MediaSelectionActivity.class);
                    // Paths are joined with a trailing "|", e.g. "/x/a.mp4|/x/b.mp4|", and passed
                    // in the "files" extra; the result comes back under MEDIA_SELECTOR.
                    StringBuffer fileNames = new StringBuffer();
                    for (File file : files) {
                        fileNames.append(file.getAbsolutePath());
                        fileNames.append("|");
                    }
                    myIntent.putExtra("files", fileNames.toString());
                    baseActivity.startActivityForResult(myIntent, ActivityRequests.MEDIA_SELECTOR);
                    //***** ***** *****
                } else {
                    baseActivity.showSnackBar(StringUtil.getString(R.string.video_selection_warning));
                }
            }
        });
        //***** ***** *****
    }

    /**
     * Sizes a bottom frame to half of the screen's longer side minus an offset, so the frame keeps
     * a fixed share of the screen when the device is rotated. Views without layout params are left
     * as they are.
     */
    public void enableBottomView(View view, boolean isSmall) {
        if (view.getLayoutParams() != null) {
            Point screenSizes = ScreenUtil.getScreenSize(view.getContext());
            int pixelSmall = 50;
            int pixelBig = 100;

            int pixelEstimate = pixelBig;
            if (isSmall) {
                pixelEstimate = pixelSmall;
            }
            int longSide = screenSizes.y;
            if (screenSizes.x > screenSizes.y) {
                longSide = screenSizes.x;
            }
            // Example: on a 1080x2340 screen with ScreenUtil.getPixel returning 275 for 100, the
            // height is 2340/2 - 275 = 895; the small variant subtracts the value for 50 instead.
            int targetHeightForChatBottomLayout = (longSide / 2) - ScreenUtil.getPixel(view.getContext(), pixelEstimate);
            view.getLayoutParams().height = targetHeightForChatBottomLayout;
            view.setLayoutParams(view.getLayoutParams());
        }
    }

    /**
     * Creates a fresh TextToSpeech engine only to learn the current speech language; the
     * recognizer is launched asynchronously from onInit, and only after a successful init.
     */
    public void getLanguageAndInvokeSpeechRecognizer() throws Exception {
        BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();
        // Shuts down the previous engine before replacing it, so repeated taps leave only one
        // instance held in this field.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) {
                    try {
                        // Find the locale matching the text-to-speech language, falling back to the device default
                        Locale currentLocale = null;
                        // TextToSpeech.getLanguage is read only on API 18 and newer. Its language
                        // code is matched against the installed locales by either the two-letter
                        // or the three-letter code, and the first match wins.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && textToSpeech != null && textToSpeech.getLanguage() != null) {
                            String lang = textToSpeech.getLanguage().getLanguage();
                            if (lang != null) {
                                for (Locale aLocale : Locale.getAvailableLocales()) {
                                    try {
                                        if (lang.equals(aLocale.getLanguage()) || lang.equals(aLocale.getISO3Language())) {
                                            currentLocale = aLocale;
                                            break;
                                        }
                                    } catch (Exception errDedector) {
                                    }
                                }
                            }
                        }
                        if (currentLocale == null) {
                            currentLocale = Locale.getDefault();
                        }
                        // Both halves are built from the language code, so "en" gives "en-EN" and
                        // "de" gives "de-DE"; the same string is passed as language, preference,
                        // supported and only-return extras.
                        String loc = currentLocale.getLanguage().toLowerCase() + "-" + currentLocale.getLanguage().toUpperCase();
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, loc);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, loc);
                        intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, loc);
                        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, loc);
                        // At most three recognition candidates are requested; the result returns
                        // under SPEECH_TO_TEXT_CODE and reaches addSpeechToTextResult.
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, StringUtil.getString(R.string.speech_to_text_prompt, new Object[]{currentLocale.getDisplayLanguage()}));
                        try {
                            activity.startActivityForResult(intent, ActivityRequests.SPEECH_TO_TEXT_CODE);
                        } catch (ActivityNotFoundException a) {
                            activity.showToast(StringUtil.getString(R.string.speech_to_text_not_supported));
                        }
                    } catch (Exception e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                }
            }
        });
    }

    /**
     * Replaces, rather than appends to, any text already typed. Before loadBottomBar has bound the
     * field, this does nothing.
     */
    public void addSpeechToTextResult(String speechResult) {
        if (messageText != null) {
            messageText.setText(speechResult);
        }
    }

    /**
     * Handles a tap on the idle microphone: "AI" becomes "VI" with the camera icon, and "VI"
     * becomes "AI" with the mic icon. Any other tag leaves the icon alone, though the slide-in
     * animation and tooltip still run.
     */
    private void changeRecordingMethod() throws Exception {
        if ("AI".equals(messageVoiceMicrophone.getTag())) {
            messageVoiceMicrophone.setTag("VI");
            messageVoiceMicrophone.setImageResource(R.drawable.icon_record_camera);
        } else {
            if ("VI".equals(messageVoiceMicrophone.getTag())) {
                messageVoiceMicrophone.setTag("AI");
                messageVoiceMicrophone.setImageResource(R.drawable.icon_record_mic);
            }
        }

        // The button first jumps off to the right (a negative margin computed from 70) and then
        // animates back to its earlier margin over 200 ms. The same params object is reused in the
        // listener, so the final frame restores the original value.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageVoiceMicrophone.getLayoutParams();
        int rightMarginBefore = params.rightMargin;
        params.rightMargin = ScreenUtil.getPixel(messageVoiceMicrophone.getContext(), 70) * -1;
        messageVoiceMicrophone.setLayoutParams(params);

        ValueAnimator anim = ValueAnimator.ofInt(params.rightMargin, rightMarginBefore);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                params.rightMargin = value;
                messageVoiceMicrophone.setLayoutParams(params);
            }
        });
        anim.start();

        CommonUtil.showToolTip(messageVoiceMicrophone, StringUtil.getString(R.string.recording_action_info), Tooltip.Gravity.TOP);

    }

    /**
     * Compares the press and release points on each axis separately. Example: a movement of (150,
     * 40) is a tap, while (250, 10) is not, because 250 exceeds the 200 threshold.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Called once the tag has become "AS" or "VS". It starts the recorder on a background thread,
     * swaps the chat row for the recording row, enlarges the button, and starts the blinking icon,
     * the elapsed-time counter and the shimmering cancel hint.
     */
    private void onRecordingStart() throws Exception {
        ActivityStateManager.getInstance().getCurrentActivity().vibrate();

        // Server limits are in seconds, e.g. 30 becomes 30000 ms. The 1000 ms default is used only
        // if the tag is neither "AS" nor "VS".
        Long milliseconds = 1000L;
        if ("AS".equals(messageVoiceMicrophone.getTag())) {
            Integer totalSec = UserData.getInstance().getServer().getMediaAudioRecordingTime();
            milliseconds = totalSec * 1000L;
        } else if ("VS".equals(messageVoiceMicrophone.getTag())) {
            Integer totalSec = UserData.getInstance().getServer().getMediaVideoRecordingTime();
            milliseconds = totalSec * 1000L;
        }
        final Long recordingDuration = milliseconds;

        // The recorder thread reads the tag, so the tag must already be "AS" or "VS" when this
        // runs.
        startRecording();

        //***** *****
        rootView.findViewById(R.id.chat_items_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.record_items_layout).setVisibility(View.VISIBLE);

        int pixelHeight = 80;
        int pixelWidth = 70;
        int rightPixelWidth = 0;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageVoiceMicrophone.getLayoutParams();

        int pixel = ScreenUtil.getPixel(rootView.getContext(), pixelHeight);
        params.height = pixel;

        pixel = ScreenUtil.getPixel(rootView.getContext(), pixelWidth);
        params.width = pixel;

        pixel = ScreenUtil.getPixel(rootView.getContext(), rightPixelWidth);
        params.setMargins(0, 0, pixel, 0);

        messageVoiceMicrophone.requestLayout();
        //***** ***** *****

        messageRecordTime.setVisibility(View.VISIBLE);
        messageRecordSlideCancel.setVisibility(View.VISIBLE);

        messageRecordIcon.setImageResource(R.drawable.icon_recording);
        messageRecordIcon.setColorFilter(Color.TRANSPARENT);

        //***** Add animation on record image
        Animation anim = new AlphaAnimation(1.00f, 0.00f); // Change alpha from fully visible to invisible
        anim.setDuration(500); // duration - half a second
        anim.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        anim.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        anim.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        messageRecordIcon.startAnimation(anim);
        //***** *****

        final Long remainingVideoDuration = recordingDuration;
        // Ticks every second and shows elapsed rather than remaining time. Example: with a 60000
        // ms limit and 45000 ms left, the tick formats 15000 ms as "00:15". The UTC zone keeps the
        // formatter from adding a local offset to that small epoch value.
        countDownTimer = new CountDownTimer(remainingVideoDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                messageRecordTime.setText(format.format(new Date(remainingVideoDuration - millisUntilFinished)));
            }

            public void onFinish() {
                try {
                    CommonUtil.showToolTip(messageVoiceMicrophone, StringUtil.getString(R.string.recording_maxtime_info), Tooltip.Gravity.LEFT);
                } catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }.start();

        // onRecordingCompleted cancels this shimmer together with the timer and the animations.
        shimmer.setDirection(1).setDuration(1000).start(messageRecordSlideCancel);
    }

    /**
     * Ends an active recording, sending it or, when cancel is true, throwing it away, and restores
     * the composer. It returns at once unless the tag is "AS" or "VS", so a second call for the
     * same gesture does nothing.
     */
    private void onRecordingCompleted(boolean cancel) throws Exception {
        ActivityStateManager.getInstance().getCurrentActivity().vibrate();

        int pixelHeight = 40;
        int pixelWidth = 40;
        int rightPixelWidth = 12;
        // The tag goes back to "AI" or "VI" before stopRecording runs, because the stop thread
        // picks the audio or video recorder by these idle tags and takes the attachment type from
        // their first letter.
        if ("AS".equals(messageVoiceMicrophone.getTag())) {
            messageVoiceMicrophone.setTag("AI");
        } else if ("VS".equals(messageVoiceMicrophone.getTag())) {
            messageVoiceMicrophone.setTag("VI");
        } else {
            return;
        }


        stopRecording(cancel);

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) chatContainerLayout.getLayoutParams();
        // On cancel the icon turns into a black remove mark. The container slides back to margin 0
        // over 400 ms, and the frame that reaches 0 swaps the layouts back and restores the icon.
        // A completed recording restores the layout at once.
        if (cancel) {
            messageRecordIcon.setImageResource(R.drawable.icon_remove);
            messageRecordIcon.setColorFilter(ContextCompat.getColor(messageRecordIcon.getContext(), R.color.black));

            //***** Animate shifting of icon
            final LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) messageRecordIcon.getLayoutParams();
            final int beforeTopMarginBeforeAnimation = iconParams.topMargin;
            iconParams.topMargin = ScreenUtil.getPixel(rootView.getContext(), 50);
            messageRecordIcon.setLayoutParams(iconParams);

            // Starts from the container's current right margin, i.e. how far the slide had pushed
            // it.
            ValueAnimator anim = ValueAnimator.ofInt(p.rightMargin, 0);

            anim.setDuration(400);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    p.rightMargin = value;
                    chatContainerLayout.setLayoutParams(p);
                    // Only the last frame brings back the chat row and hides the recording row.
                    // Until then the remove mark stays visible while the bar slides.
                    if (value == 0) {

                        rootView.findViewById(R.id.chat_items_layout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.record_items_layout).setVisibility(View.GONE);
                        messageRecordIcon.setImageResource(R.drawable.icon_recording);
                        messageRecordIcon.setColorFilter(Color.TRANSPARENT);
                        //***** Restore icon original position
                        iconParams.topMargin = beforeTopMarginBeforeAnimation;
                        messageRecordIcon.setLayoutParams(iconParams);
                    }
                }
            });
            anim.start();

            // Runs alongside the slide: the icon, first pushed down by a top margin computed from
            // 50, returns to its saved margin over 100 ms.
            anim = ValueAnimator.ofInt(iconParams.topMargin, beforeTopMarginBeforeAnimation);

            anim.setDuration(100);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    iconParams.topMargin = value;
                    messageRecordIcon.setLayoutParams(iconParams);
                }
            });
            anim.start();

        } else {
            p.setMargins(0, 0, 0, 0);
            chatContainerLayout.setLayoutParams(p);

            rootView.findViewById(R.id.chat_items_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.record_items_layout).setVisibility(View.GONE);
        }

        messageRecordTime.setVisibility(View.GONE);
        messageRecordSlideCancel.setVisibility(View.GONE);

        // Puts the microphone back to the smaller size and margin computed from 40, 40 and 12,
        // undoing the enlargement from onRecordingStart.
        int pixel = ScreenUtil.getPixel(rootView.getContext(), pixelHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageVoiceMicrophone.getLayoutParams();
        params.height = pixel;

        pixel = ScreenUtil.getPixel(rootView.getContext(), pixelWidth);
        params.width = pixel;

        pixel = ScreenUtil.getPixel(rootView.getContext(), rightPixelWidth);
        params.setMargins(0, 0, pixel, 0);

        messageVoiceMicrophone.setLayoutParams(params);

        if (messageRecordIcon != null) {
            messageRecordIcon.clearAnimation();
        }

        if (messageRecordSlideCancel != null) {
            messageRecordSlideCancel.clearAnimation();
        }

        // Stops the elapsed-time display. The countdown would otherwise keep updating the hidden
        // label and show the max-time tooltip later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (shimmer != null) {
            shimmer.cancel();
        }
    }

    /**
     * Recorder start runs off the UI thread. It picks audio or video from the tag at the moment
     * the thread runs, so the tag must not change before then.
     */
    private void startRecording() {
        new Thread(new Runnable() {
            public void run() {
                if ("AS".equals(messageVoiceMicrophone.getTag())) {
                    mediaCapturer.startAudioRecorder();
                } else if ("VS".equals(messageVoiceMicrophone.getTag())) {
                    mediaCapturer.startVideoRecorder();
                }
            }
        }).start();
    }

    /**
     * Stops the recorder on a background thread and, unless cancelled, uploads the captured file.
     * Exceptions are reported through ExceptionHandler and never reach the caller.
     */
    private void stopRecording(boolean cancel) throws Exception {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if ("AI".equals(messageVoiceMicrophone.getTag())) {
                        mediaCapturer.stopAudioRecorder();
                    } else if ("VI".equals(messageVoiceMicrophone.getTag())) {
                        mediaCapturer.stopVideoRecorder();
                    }
                    String filePath = mediaCapturer.getMediaFilePath();

                    if (!cancel && filePath != null) {
                        // The attachment type is the tag's first letter, "A" for "AI" and "V" for
                        // "VI", which uploadMediaFile uses to choose the audio or video path.
                        uploadMediaFile(null, filePath, messageVoiceMicrophone.getTag().toString().substring(0, 1), false);
                    }
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }).start();
    }

    /**
     * Uploads a recorded or selected media file and, once the upload reports back, adds a chat
     * message for it under the same id. Files for which getDuration returns null or less than 100
     * are ignored. For video, a preview file is also uploaded as "VP" under that id.
     */
    public void uploadMediaFile(String msgId, String filePath, String attachmentType, boolean mediaSelection) throws Exception {
        Long duration = mediaCapturer.getDuration(filePath);
        if (duration != null && duration >= 100) {
            Long currMsgId = DateUtil.getCurrentDateInMillis();
            // A given msgId string is parsed to a Long (a non-numeric value throws
            // NumberFormatException); otherwise the current time in milliseconds becomes the id
            // shared by the upload, the preview and the chat message.
            final Long msgIdToShow = msgId != null ? Long.valueOf(Long.parseLong(msgId)) : currMsgId;

            new MediaProxy().uploadMediaFile(new MediaProxy.Listener() {
                @Override
                public void onCompleted(boolean errorFlag) {
                    if (chatActivity != null) {
                        ChatLoader.getInstance().getListAdapter().notifyDataSetChanged();
                    }

                    // Only freshly recorded audio is renamed to the message id; files chosen
                    // through media selection keep their names.
                    if (!mediaSelection && "A".equals(attachmentType)) {
                        mediaCapturer.updateFileName(null, String.valueOf(msgIdToShow), false);
                    }
                    // The message has null content: subType holds the attachment type and subject
                    // the duration as text, e.g. subject "4200" for a duration of 4200. The
                    // completion runs whether or not errorFlag is set.
                    saveChatMessage(msgIdToShow, profileId, null, attachmentType, String.valueOf(duration), 0);
                }
            }, profileId, filePath, attachmentType, msgIdToShow, duration);
            // The preview is created from the capturer only for fresh recordings, and is then
            // uploaded through getPreviewMediaFilePath. Its completion renames the preview file
            // with the preview flag set to true.
            if ("V".equals(attachmentType)) {
                if (!mediaSelection) {
                    mediaCapturer.createVideoPreview(msgId);
                }
                new MediaProxy().uploadMediaFile(new MediaProxy.Listener() {
                    @Override
                    public void onCompleted(boolean errorFlag) {
                        if (chatActivity != null) {
                            ChatLoader.getInstance().getListAdapter().notifyDataSetChanged();
                        }
                        mediaCapturer.updateFileName(null, String.valueOf(msgIdToShow), true);
                    }
                }, profileId, mediaCapturer.getPreviewMediaFilePath(), "VP", msgIdToShow, duration);
            }
        }
    }

    /**
     * Applies the paid-message rule. It returns true, after opening a confirmation dialog, when a
     * restriction message is set, the server defines a coin price and no conversation exists yet.
     * Otherwise it returns false and the caller sends normally.
     */
    private boolean checkRestrictedByFilter(String content) {
        if ((restrictedByFilterMsg != null) && (UserData.getInstance().getServer().getMsgFilterCoinAmount() != null)) {
            boolean conversationExists = false;
            // An existing conversation is checked only in the chat window; elsewhere
            // conversationExists stays false, so the dialog appears whenever the other two
            // conditions hold.
            if (chatWindow && chatActivity != null && ChatLoader.getInstance() != null) {
                conversationExists = ChatLoader.getInstance().hasConversation();
            }

            if (!conversationExists) {
                final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
                PurchaseCallback.applyLocale(currentActivity);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
                dialogBuilder
                        .setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Integer coinBalance = UpdateUserFragment.getInstance().getCoinAmount();
                                Integer requiredcoinBalance = UserData.getInstance().getServer().getMsgFilterCoinAmount();
                                // Example: a price of 10 and a balance of 25 sends the message and
                                // lowers the locally stored coin amount to 15. A balance of 5
                                // opens a warning quoting 5 and offering the top-up screen.
                                if (coinBalance >= requiredcoinBalance) {
                                    // Calls translateAndSendChatMesssage directly, so this
                                    // confirmed send does not pass through the filter check again.
                                    // Its subType "C" marks it as a paid message.
                                    translateAndSendChatMesssage(chatActivity, profileId, content, "C");
                                    Coin coin = UserData.getInstance().getUser().getCoin();
                                    if (coin != null) {
                                        coin.setAmount(coin.getAmount() - requiredcoinBalance);
                                    }
                                } else {
                                    AlertDialog.Builder requiredcoinBalanceBuilder = new AlertDialog.Builder(currentActivity);
                                    requiredcoinBalanceBuilder.setTitle(R.string.general_warning);
                                    String content = StringUtil.getString(R.string.msg_filter_coin_balance_problem, new Object[]{String.valueOf(coinBalance)});
                                    requiredcoinBalanceBuilder.setMessage(content);
                                    requiredcoinBalanceBuilder.setPositiveButton(StringUtil.getString(R.string.general_okay), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            Intent myIntent = new Intent(currentActivity, TopUpCoinsActivity.class);
                                            currentActivity.startActivity(myIntent);
                                        }
                                    })
                                            .setNegativeButton(StringUtil.getString(R.string.general_later), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    if (!currentActivity.isFinishing()) {
                                        requiredcoinBalanceBuilder.create().show();
                                    }
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                View dialogView = currentActivity.getViewFromLayout(R.layout.msg_paid_view, null);

                TextView member = (TextView) dialogView.findViewById(R.id.msg_filter_coin_memberset);
                TextView content1 = (TextView) dialogView.findViewById(R.id.msg_filter_coin_description);
                member.setText(restrictedByFilterMsg);
                content1.setText(StringUtil.getString(currentActivity, R.string.msg_filter_coin_description,
                        new Object[]{UserData.getInstance().getServer().getMsgFilterCoinAmount()}));
                dialogBuilder.setView(dialogView);
                AlertDialog alert = dialogBuilder.create();
                if (!currentActivity.isFinishing()) {
                    alert.show();
                }
                // True stops the send button's own send; the message leaves only through the
                // dialog's yes button.
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one message and returns the id it went out under, which is the given id or else the
     * current time in milliseconds, so the caller can show the message under that same id. It
     * never throws, because remote call failures are passed to ExceptionHandler.
     */
    private Long sendChatMessage(Long msgId, Long profileId, String content, String subType, String subject) {

        Long newMsgId = msgId;
        if (newMsgId == null) {
            newMsgId = DateUtil.getCurrentDateInMillis();
        }

        // In a group chat the subject is prefixed with the sender's group role. Example: role R
        // and subject "4200" become "R|4200", and an empty subject becomes just R.
        if (chatWindow && chatActivity.isGroupChat()) {
            if (!StringUtil.isEmpty(subject)) {
                subject = chatActivity.getGroupRole() + "|" + subject;
            } else {
                subject = chatActivity.getGroupRole();
            }
        }

        //***** Send message
        MainActivity activity = ActivityUtil.getInstance().getMainActivity();
        // The WebSocket path is used only when it is connected and the server allows it, and in
        // that case the socket sends the message under the local id. Otherwise the message
        // goes through the async remote call, answered by onPreExecute and onPostExecute, and a
        // reconnect is started.
        if (ActivityUtil.getInstance().getMainActivity().getWebSocket().isConnected() && UserData.getInstance().getServer().getUseWebsocketForMessaging()) {
            ActivityUtil.getInstance().getMainActivity().getWebSocket().buildAndSendChatMessage(profileId, content, subType, subject, newMsgId, null, 0);
            if (!chatWindow) {
                activity.showToast(StringUtil.getString(R.string.chat_msg_sent), Toast.LENGTH_SHORT);
            }
        } else {
            try {
                activity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.SEND_MSG, "" + profileId, content, "C", subType, String.valueOf(newMsgId), subject);
                ActivityUtil.getInstance().getMainActivity().getWebSocket().connect(null);
            } catch (Throwable e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }

        return newMsgId;
    }

    /**
     * Shows the selection count badge for positive values and hides it for zero or less. The text
     * is set either way.
     */
    public void addSelectionToSendButton(int value) throws Exception {
        TextView valueView = (TextView) rootView.findViewById(R.id.chat_item_selection_display);
        valueView.setText("" + value);
        if (value > 0) {
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds an emoticon to the text field through a URLDrawable that downloads the image from the
     * base URL plus the code.
     */
    public void addEmotionToMessageText(String code) throws Exception {
        EditText messageEditText = (EditText) rootView.findViewById(R.id.message_text);
        // The code is padded with two spaces on each side before being handed to URLDrawable.
        URLDrawable emotion = new URLDrawable(emoticonHandler, messageEditText, "  " + code + "  ");

        String requestUrl = CommonUtil.getBaseUrl() + code;
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(requestUrl, emotion);
    }

    /**
     * Switches between the send button and the microphone so that exactly one is visible. A GONE
     * request still shows the send button while the field holds text.
     */
    public void setMessageSendButtonVisibility(int visibility) {
        EditText messageEditText = (EditText) rootView.findViewById(R.id.message_text);
        if ((visibility == View.VISIBLE) || (!StringUtil.isEmpty(messageEditText.getText()))) {
            rootView.findViewById(R.id.message_send_button).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.message_voice_microphone).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.message_send_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.message_voice_microphone).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one bottom frame (photos, emoticons, integrations or more) or closes them all. It
     * returns true only when the bottom container was visible before and is hidden now, telling
     * the caller that the layout shrank. Before loadBottomBar it does nothing and returns false.
     */
    public boolean showChatBottomFrame(boolean visibility, Integer view) {

        if (!frameLoaded) {
            return false;
        }
        // Recorded before any view work so that onHideKeyboard knows whether ads may return.
        this.chatBottomFrameVisibility = visibility;

        BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
        boolean resize = false;

        // Every frame and the selection badge is hidden first, so at most the requested frame is
        // visible afterwards.
        rootView.findViewById(R.id.chat_photo_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.chat_emotion_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.chat_item_selection_display).setVisibility(View.GONE);
        rootView.findViewById(R.id.chat_more_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.chat_integrated_layout).setVisibility(View.GONE);

        RelativeLayout bottomFrame = (RelativeLayout) rootView.findViewById(R.id.message_bottom_scroll_view);

        boolean visbilityBefore = false;
        if (bottomFrame.getVisibility() == View.VISIBLE) {
            visbilityBefore = true;
        }

        EditText messageEditText = (EditText) rootView.findViewById(R.id.message_text);
        View chatAdsLayout = rootView.findViewById(R.id.chat_ads_layout);
        if (visibility) {
            InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);

            bottomFrame.setVisibility(View.VISIBLE);

            // The emoticon frame keeps focus in the text field so that picked emoticons go into
            // it; other frames take focus away while keeping the field focusable by touch.
            if (view == null || view != R.id.chat_emotion_layout) {
                messageEditText.clearFocus();
                messageEditText.setFocusable(false);
                messageEditText.setFocusableInTouchMode(true);
            }
            setMessageSendButtonVisibility(View.VISIBLE);

            //***** Hide ad space
            if (chatAdsLayout != null) {
                chatAdsLayout.setVisibility(View.GONE);
            }
            //***** *****
        } else {
            setMessageSendButtonVisibility(View.GONE);

            bottomFrame.setVisibility(View.GONE);

            //***** Show ad space
            if (chatAdsLayout != null) {
                chatAdsLayout.setVisibility(View.VISIBLE);
            }
            //***** *****
        }

        if (view != null) {
            // With visibility false the named frame is hidden again, which the loop above has
            // already done.
            rootView.findViewById(view).setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        if (currentActivity != null) {
            if (currentActivity.getClass().getName().equals(ProfileActivity.class.getName())) {
                FloatingActionButton buttonGotoChat = rootView.findViewById(R.id.buttonGotoChat);
                if (buttonGotoChat != null) {
                    if (visibility) {
                        buttonGotoChat.hide();
                    } else {
                        buttonGotoChat.show();
                    }
                }
            }
        }

        // Example: opening a frame returns false; closing it while the container was open returns
        // true; closing when nothing was open returns false.
        if (bottomFrame.getVisibility() == View.GONE && visbilityBefore) {
            resize = true;
        }

        return resize;
    }

    public String getRestrictedByFilterMsg() {
        return restrictedByFilterMsg;
    }

    public void setRestrictedByFilterMsg(String restrictedByFilterMsg) {
        this.restrictedByFilterMsg = restrictedByFilterMsg;
    }

    /**
     * Ads are hidden whenever the keyboard opens in the chat window. The height parameter is not
     * used.
     */
    public void onShowKeyboard(int keyboardHeight) {
        keyboardVisible = true;
        if (chatWindow) {
            rootView.findViewById(R.id.chat_ads_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Ads come back only in the chat window and only when no bottom frame is open, since an open
     * frame keeps them hidden.
     */
    public void onHideKeyboard() {
        keyboardVisible = false;
        if (chatWindow && !chatBottomFrameVisibility) {
            rootView.findViewById(R.id.chat_ads_layout).setVisibility(View.VISIBLE);
        }
    }

//***** *****  *****  *****  *****
//***** Send message *****
//***** *****  *****  *****  *****

    @Override
    public String onPreExecute(MainActivity activity, int serverCall, Object... params) throws Exception {
        // params follows the order of startAsyncRemoteCall in sendChatMessage: profile id,
        // content, message type "C", subType, message id, subject.
        if (serverCall == RemoteActionTypes.SEND_MSG) {
            String content = (String) params[1];
            // A request URL is built only when there is content or a subType, so a media message
            // with null content still gets one. Otherwise null is returned.
            if (!StringUtil.isEmpty(content) || !StringUtil.isEmpty(params[3])) {
                content = StringUtil.convertToPlainText(content);
                // The content is converted to plain text before being put into the query string,
                // and null parts appear as "null".
                return StringUtil.getString(R.string.server_msg_sendmsg) + "?profileId=" + params[0] + "&content=" + content + "&msgType=" + params[2] + "&subType=" + params[3] + "&msgId=" + params[4] + "&subject=" + params[5];
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int serverCall, RemoteResult result) throws Exception {

        //***** Send message
        if (serverCall == RemoteActionTypes.SEND_MSG) {

            if (result.isSuccessful()) {
                // In the chat window the message is already in the list, so a toast confirms the
                // send only on other screens, and only when the result is successful.
                if (!chatWindow) {
                    activity.showToast(StringUtil.getString(R.string.chat_msg_sent), -1);
                }
            }
            //***** *****
        }
    }
}
