/*
 * Turns the views inside a story-editing container into one tagged text string and rebuilds
 * overlay views from such a string. It handles text views, location chips, GIF stickers and image
 * stickers. Positions and sizes are stored as fractions of the container's measured width and
 * height, so a saved layout scales to a container of another size. While location chips are
 * rebuilt outside group chat, their tappable boxes are collected so that a later touch can open a
 * map. A second mode builds the context, dialog choices and request URL for reporting a comment,
 * chat record or broadcast message. Several callback methods cast the shared fields to yet other
 * types, so each instance works only with the callbacks that match how its fields were set.
 */
package app.util;

import app.mediaedit.LocationBox;
import app.mediaedit.StickerCallback;
import app.ui.BroadcastGameController;
import app.ui.ActionClickListener;
import app.drawing.EditOverlay;
import app.drawing.OverlayEditText;
import app.broadcast.game.UiTask;
import app.broadcast.game.WordGameController;
import app.candy2.BroadcastController;
import app.candy2.ControllerHolder;
import app.base2.ActionCallback;
import app.base2.AppSession;
import app.base2.SelectionManager;
import app.base2.TaskCallback;
import app.base2.ToolbarMenuListener;
import app.storage.ResultCallback;
import app.chat.request.ResponseHandler;
import app.call.CacheFileManager;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ChatMessageList;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.AbuseType;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.profile.ReportAbuseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * The four fields mean different things depending on how the object was built. As a report dialog:
 * owner is the ReportAbuseDialog, target the reported items, parent an optional TaskCallback. For story
 * elements: owner is the LocationBox list, target the activity, parent the container. The
 * callbacks cast them to yet other types.
 */
public final class StoryElementCodec implements ResultCallback, ResponseHandler, ActionCallback {
    public Object owner;
    public Object target;
    public Object parent;
    /**
     * In story mode this flag chooses between fillLocationLayout and recording a LocationBox, and
     * it is passed to every EditOverlay. In report mode it is sent as the groupChat query
     * parameter. In playSound it must be true before any sound is considered.
     */
    public boolean groupChat;

    /**
     * Report-mode constructor. The list's first element must be a CommentItem, ChatRecord or
     * ChatMessage2, because buildCommentContext reads only index 0. The callback may be null;
     * onPostExecute checks for that before using it.
     */
    public StoryElementCodec(BaseActivity baseActivity, ArrayList arrayList, boolean z, TaskCallback taskCallback) {
        this.target = arrayList;
        this.groupChat = z;
        this.parent = taskCallback;
        this.owner = new ReportAbuseDialog(baseActivity);
    }

    /**
     * Rebuilds one GIF sticker from the fields found under the gv tag. le and to become X and Y,
     * wi and he become the layout size, and ro becomes the rotation. ur is handed to
     * EditOverlay.addGifSticker.
     */
    public static void addGifElement(StoryElementCodec storyElementCodec, String str) {
        try {
            String extractSection = AppUtils.extractSection(0, str, "gv");
            HashMap parseFields = parseFields(extractSection);
            // An empty map means no gv fields were found, and nothing is added. A missing numeric
            // key instead makes Double.parseDouble(null) throw, which the catch reports.
            if (parseFields.size() == 0) {
                return;
            }
            GifImageView gifImageView = new GifImageView((BaseActivity) storyElementCodec.target);
            // Horizontal values (le, wi) are scaled by the container width and vertical ones (to,
            // he) by its height, mirroring the flags that serializeCommon uses when it writes
            // them.
            int pixels = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("le")), true);
            int pixels2 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("to")), false);
            int pixels3 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("wi")), true);
            int pixels4 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("he")), false);
            gifImageView.setX(pixels);
            gifImageView.setY(pixels2);
            gifImageView.setLayoutParams(new RelativeLayout.LayoutParams(pixels3, pixels4));
            // serializeCommon writes rotation as a rounded whole number, so parseInt is used here.
            // A decimal value would throw and be reported.
            gifImageView.setRotation(Integer.parseInt((String) parseFields.get("ro")));
            new EditOverlay((ViewGroup) storyElementCodec.parent, storyElementCodec.groupChat, new StickerCallback(storyElementCodec, 3), 0).addGifSticker(gifImageView, (String) parseFields.get("ur"), null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Same flow as addGifElement, but builds a plain ImageView and registers it through
     * addEmojiSticker with its own StickerCallback and EditOverlay arguments.
     */
    public static void addImageElement(StoryElementCodec storyElementCodec, String str) {
        try {
            String extractSection = AppUtils.extractSection(0, str, "iv");
            HashMap parseFields = parseFields(extractSection);
            if (parseFields.size() == 0) {
                return;
            }
            ImageView imageView = new ImageView((BaseActivity) storyElementCodec.target);
            int pixels = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("le")), true);
            int pixels2 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("to")), false);
            int pixels3 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("wi")), true);
            int pixels4 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("he")), false);
            imageView.setX(pixels);
            imageView.setY(pixels2);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(pixels3, pixels4));
            imageView.setRotation(Integer.parseInt((String) parseFields.get("ro")));
            new EditOverlay((ViewGroup) storyElementCodec.parent, storyElementCodec.groupChat, new StickerCallback(storyElementCodec, 2), 1).addEmojiSticker(imageView, (String) parseFields.get("ur"), null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Rebuilds a location chip: a horizontal LinearLayout holding an icon ImageView and a
     * TextView, positioned from the outer lv fields. Outside group chat it also records the chip's
     * tappable box in the owner list.
     */
    public static void addLocationElement(StoryElementCodec storyElementCodec, String str) {
        TextView textView;
        LinearLayout linearLayout;
        int i;
        ImageView imageView;
        boolean z = storyElementCodec.groupChat;
        BaseActivity baseActivity = (BaseActivity) storyElementCodec.target;
        try {
            String extractSection = AppUtils.extractSection(0, str, "lv");
            String extractSection2 = AppUtils.extractSection(0, extractSection, "iv");
            String extractSection3 = AppUtils.extractSection(0, extractSection, "tv");
            // The lv string contains nested iv and tv sections that carry their own le, to, wi and
            // he keys. Those sections are removed before the outer fields are parsed; otherwise
            // the later inner values would overwrite the chip's own entries in the HashMap.
            HashMap parseFields = parseFields(AppUtils.removeSection(AppUtils.removeSection(extractSection, "iv"), "tv"));
            HashMap parseFields2 = parseFields(extractSection2);
            HashMap parseFields3 = parseFields(extractSection3);
            // Only an empty text part stops the rebuild early. Missing outer fields fail later at
            // parseDouble and end in the catch.
            if (parseFields3.size() == 0) {
                return;
            }
            LinearLayout linearLayout2 = new LinearLayout(baseActivity);
            TextView textView2 = new TextView(baseActivity);
            ImageView imageView2 = new ImageView(baseActivity);
            // The icon is square. Its side comes from the iv width scaled by the container width;
            // without that key it falls back to 25 raw pixels, with no density scaling.
            if (parseFields2.get("wi") != null) {
                i = storyElementCodec.toPixels(Double.parseDouble((String) parseFields2.get("wi")), true);
                textView = textView2;
                linearLayout = linearLayout2;
                imageView = imageView2;
            } else {
                textView = textView2;
                linearLayout = linearLayout2;
                i = 25;
                imageView = imageView2;
            }
            int pixels = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("le")), true);
            int pixels2 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("to")), false);
            int pixels3 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("wi")), true);
            int pixels4 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("he")), false);
            linearLayout.setX(pixels);
            linearLayout.setY(pixels2);
            linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(pixels3, pixels4));
            linearLayout.setRotation(Integer.parseInt((String) parseFields.get("ro")));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i, i);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(layoutParams);
            TextView textView3 = textView;
            textView3.setText(AppUtils.getStringRes(R.string.location_title));
            // ts holds a size in sp. serializeText writes it as textSize divided by scaledDensity,
            // so 48 px at a scaledDensity of 3 is stored as 16 and restored here as 16 sp.
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt((String) parseFields3.get("ts")));
            // Boolean.valueOf(null) is false, and serializeText writes bo and it only when they
            // are true, so an absent key means not bold or not italic.
            boolean booleanValue = Boolean.valueOf((String) parseFields3.get("bo")).booleanValue();
            boolean booleanValue2 = Boolean.valueOf((String) parseFields3.get("it")).booleanValue();
            if (booleanValue && booleanValue2) {
                textView3.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (booleanValue) {
                textView3.setTypeface(null, Typeface.BOLD);
            } else if (booleanValue2) {
                textView3.setTypeface(null, Typeface.ITALIC);
            } else {
                textView3.setTypeface(null, Typeface.NORMAL);
            }
            // The te value replaces the placeholder title set a few lines above.
            textView3.setText((CharSequence) parseFields3.get("te"));
            if (parseFields3.get("gr") != null) {
                textView3.setGravity(Integer.parseInt((String) parseFields3.get("gr")));
            }
            // The text view's own wi and he, scaled to pixels, size the label. The same two
            // numbers later become the width and height of the LocationBox.
            int pixels5 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields3.get("wi")), true);
            int pixels6 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields3.get("he")), false);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(pixels5, pixels6);
            layoutParams2.leftMargin = AppUtils.dpToPx(baseActivity, 2);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            textView3.setLayoutParams(layoutParams2);
            if (parseFields3.get("tc") != null) {
                textView3.setTextColor(Integer.parseInt((String) parseFields3.get("tc")));
            } else {
                textView3.setTextColor(baseActivity.getResources().getColor(R.color.nearWhite));
            }
            // Background rule: nb true gives no background, otherwise a bg colour int becomes a
            // ColorDrawable, otherwise the default rounded gray drawable is used.
            // serializeLocation writes nb for any background that is not a ColorDrawable.
            if (parseFields.get("nb") == null || !Boolean.valueOf((String) parseFields.get("nb")).booleanValue()) {
                if (parseFields.get("bg") != null) {
                    linearLayout.setBackground(new ColorDrawable(Integer.parseInt((String) parseFields.get("bg"))));
                } else {
                    linearLayout.setBackground(baseActivity.getDrawable(R.drawable.rounded_background_gray));
                }
            } else {
                linearLayout.setBackground(null);
            }
            // The icon must be added before the text, because serializeLocation reads child 0 as
            // the ImageView and child 1 as the TextView.
            linearLayout.addView(imageView);
            linearLayout.addView(textView3);
            EditOverlay editOverlay = new EditOverlay((ViewGroup) storyElementCodec.parent, z, new StickerCallback(storyElementCodec, 0), 2);
            // lo holds latitude and longitude joined by a colon, e.g. "41.01:28.97" gives 41.01
            // and 28.97. It is written from the view's location_map tag.
            String[] split = ((String) parseFields.get("lo")).split(":");
            double parseDouble = Double.parseDouble(split[0]);
            double parseDouble2 = Double.parseDouble(split[1]);
            // In group chat the chip is handed to fillLocationLayout with the coordinates, and no
            // touch box is recorded.
            if (z) {
                editOverlay.fillLocationLayout(linearLayout, parseDouble, parseDouble2, null);
                return;
            }
            // Remember the tappable area so a touch can open the map later
            ArrayList arrayList = (ArrayList) storyElementCodec.owner;
            // The box takes its origin from the chip's X and Y but its size from the text view.
            // For a chip at (100, 400) with a 200 by 60 label, onTouchAt matches around x 100 to
            // 300 and y 400 to 460, plus tolerance.
            LocationBox locationBox = new LocationBox();
            locationBox.x = pixels;
            locationBox.y = pixels2;
            locationBox.width = pixels5;
            locationBox.height = pixels6;
            locationBox.latitude = parseDouble;
            locationBox.longitude = parseDouble2;
            arrayList.add(locationBox);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Rebuilds an editable text overlay from the tv fields and passes it to
     * EditOverlay.setupTextEditor. Styling follows the same rules as the location label, but the
     * default colour and background differ.
     */
    public static void addTextElement(StoryElementCodec storyElementCodec, String str) {
        BaseActivity baseActivity = (BaseActivity) storyElementCodec.target;
        try {
            String extractSection = AppUtils.extractSection(0, str, "tv");
            HashMap parseFields = parseFields(extractSection);
            if (parseFields.size() == 0) {
                return;
            }
            OverlayEditText overlayEditText = new OverlayEditText(baseActivity);
            overlayEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt((String) parseFields.get("ts")));
            boolean booleanValue = Boolean.valueOf((String) parseFields.get("bo")).booleanValue();
            boolean booleanValue2 = Boolean.valueOf((String) parseFields.get("it")).booleanValue();
            if (booleanValue && booleanValue2) {
                overlayEditText.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (booleanValue) {
                overlayEditText.setTypeface(null, Typeface.BOLD);
            } else if (booleanValue2) {
                overlayEditText.setTypeface(null, Typeface.ITALIC);
            } else {
                overlayEditText.setTypeface(null, Typeface.NORMAL);
            }
            overlayEditText.setText((CharSequence) parseFields.get("te"));
            if (parseFields.get("gr") != null) {
                overlayEditText.setGravity(Integer.parseInt((String) parseFields.get("gr")));
            }
            if (parseFields.get("tc") != null) {
                overlayEditText.setTextColor(Integer.parseInt((String) parseFields.get("tc")));
            } else {
                // The default text colour is black here, while the location label defaults to
                // nearWhite. serializeText always writes tc, so this default applies only to
                // strings that lack it.
                overlayEditText.setTextColor(baseActivity.getResources().getColor(R.color.black));
            }
            if (parseFields.get("nb") == null || !Boolean.valueOf((String) parseFields.get("nb")).booleanValue()) {
                if (parseFields.get("bg") != null) {
                    overlayEditText.setBackground(new ColorDrawable(Integer.parseInt((String) parseFields.get("bg"))));
                } else {
                    overlayEditText.setBackground(baseActivity.getDrawable(R.drawable.rounded_background_lightselection));
                }
            } else {
                overlayEditText.setBackground(null);
            }
            int pixels = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("le")), true);
            int pixels2 = storyElementCodec.toPixels(Double.parseDouble((String) parseFields.get("to")), false);
            overlayEditText.setX(pixels);
            overlayEditText.setY(pixels2);
            // Text overlays wrap their content, so the stored wi and he are not read back for
            // them; only position and rotation are restored.
            overlayEditText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            overlayEditText.setRotation(Integer.parseInt((String) parseFields.get("ro")));
            new EditOverlay((ViewGroup) storyElementCodec.parent, storyElementCodec.groupChat, new StickerCallback(storyElementCodec, 1), 3).setupTextEditor(overlayEditText, null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    // Encodes one "key~value~^" pair; separator characters are stripped from the value
    public static String encodeField(String str, String str2) {
        // A null value yields an empty string, so that field is simply left out of the output.
        // Example: ("te", "a~b^c") gives "te~abc~^", because both separators are stripped from the
        // value first.
        String str3 = "";
        if (str2 != null) {
            String replaceAll = str2.replaceAll("~", str3).replaceAll("\\^", str3);
            StringBuilder m = new StringBuilder();
            m.append(str);
            m.append("~");
            m.append(replaceAll);
            m.append("~^");
            str3 = m.toString();
        }
        return str3;
    }

    /**
     * Builds the eight report choices shown by showReportDialog, in this fixed order. Each code is
     * later sent as abuseType and each localized label as abuseDescription.
     */
    public static ArrayList buildAbuseTypes() {
        ArrayList arrayList = new ArrayList();
        AbuseType abuseType = new AbuseType(0);
        abuseType.setCode("CO_SP");
        abuseType.setLabel(AppUtils.getStringRes(R.string.content_abuse_spam));
        arrayList.add(abuseType);
        AbuseType abuseType2 = new AbuseType(0);
        abuseType2.setCode("CO_NS");
        abuseType2.setLabel(AppUtils.getStringRes(R.string.content_abuse_nudity_sexual));
        arrayList.add(abuseType2);
        AbuseType abuseType3 = new AbuseType(0);
        abuseType3.setCode("CO_CA");
        abuseType3.setLabel(AppUtils.getStringRes(R.string.content_abuse_child));
        arrayList.add(abuseType3);
        AbuseType abuseType4 = new AbuseType(0);
        abuseType4.setCode("CO_HV");
        abuseType4.setLabel(AppUtils.getStringRes(R.string.content_abuse_hate_violence));
        arrayList.add(abuseType4);
        AbuseType abuseType5 = new AbuseType(0);
        abuseType5.setCode("CO_BU");
        abuseType5.setLabel(AppUtils.getStringRes(R.string.content_abuse_bullying));
        arrayList.add(abuseType5);
        AbuseType abuseType6 = new AbuseType(0);
        abuseType6.setCode("CO_SC");
        abuseType6.setLabel(AppUtils.getStringRes(R.string.content_abuse_scam));
        arrayList.add(abuseType6);
        AbuseType abuseType7 = new AbuseType(0);
        abuseType7.setCode("CO_FI");
        abuseType7.setLabel(AppUtils.getStringRes(R.string.content_abuse_false_info));
        arrayList.add(abuseType7);
        AbuseType abuseType8 = new AbuseType(0);
        abuseType8.setCode("CO_SE");
        abuseType8.setLabel(AppUtils.getStringRes(R.string.content_abuse_something_else));
        arrayList.add(abuseType8);
        return arrayList;
    }

    /**
     * Example: ("gv", "ro~0~^") gives "<gv>ro~0~^</gv>". The tags are the names the add*Element
     * methods look up.
     */
    public static String wrapTag(String str, String str2) {
        StringBuilder m = new StringBuilder();
        m.append("<").append(str).append(">").append(str2).append("</");
        m.append(str);
        m.append(">");
        return m.toString();
    }

    public BroadcastGameController buildCommentContext() {
        BroadcastGameController broadcastGameController = new BroadcastGameController();
        // If the first item is none of the three handled types, these defaults remain: ids of 0
        // and a null text and source.
        broadcastGameController.game = 0L;
        broadcastGameController.rootView = 0L;
        broadcastGameController.container = 0L;
        broadcastGameController.timer = null;
        broadcastGameController.timeView = null;
        ArrayList<?> context = (ArrayList<?>) this.target;
        // target must hold at least one element; get(0) on an empty list throws.
        if (context.get(0) instanceof CommentItem) {
            CommentItem commentItem = (CommentItem) context.get(0);
            broadcastGameController.game = commentItem.getId();
            broadcastGameController.rootView = commentItem.getFromProfileId();
            broadcastGameController.container = commentItem.getToProfileId();
            broadcastGameController.timer = commentItem.getText();
            broadcastGameController.helper = commentItem;
            // Comments of type SP are reported with the source storycomment; all other comments
            // use comment.
            if ("SP".equals(commentItem.getType())) {
                broadcastGameController.timeView = "storycomment";
            } else {
                broadcastGameController.timeView = "comment";
            }
        } else if (context.get(0) instanceof ChatRecord) {
            ChatRecord chatRecord = (ChatRecord) context.get(0);
            broadcastGameController.game = chatRecord.getId();
            broadcastGameController.rootView = chatRecord.getFromProfileId();
            broadcastGameController.container = chatRecord.getToProfileId();
            broadcastGameController.timer = chatRecord.getText();
            broadcastGameController.timeView = "msg";
            broadcastGameController.helper = chatRecord;
        } else if (context.get(0) instanceof ChatMessage2) {
            ChatMessage2 chatMessage2 = (ChatMessage2) context.get(0);
            broadcastGameController.game = chatMessage2.getId();
            broadcastGameController.rootView = chatMessage2.getFromProfileId();
            // Broadcast messages carry no recipient id here, so the current account's user id is
            // used.
            broadcastGameController.container = AppSession.current.account.getUserId();
            broadcastGameController.timer = chatMessage2.getText();
            if ("announcement".equals(chatMessage2.getType())) {
                broadcastGameController.timeView = "announcement";
            } else {
                broadcastGameController.timeView = "broadcastChat";
            }
            broadcastGameController.helper = chatMessage2;
        }
        return broadcastGameController;
    }

    @Override
    public void onCancel() {
    }

    /**
     * Expects owner to be a WordGameController and parent and target to be Strings. All three are
     * forwarded unchanged to sendReply.
     */
    @Override
    public void onConfirm() {
        ((WordGameController) this.owner).sendReply((String) this.parent, (String) this.target, this.groupChat);
    }

    /**
     * Expects owner to be a DataCacheManager whose store is a LocationHelper. The failed key held
     * in parent is removed before processNext runs, so the next step does not see that entry
     * again.
     */
    @Override
    public void onFailure() {
        DataCacheManager dataCacheManager = (DataCacheManager) this.owner;
        try {
            ((LocationHelper) dataCacheManager.store).removeCacheEntry((String) this.parent);
            dataCacheManager.processNext();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * After a successful report request, switches the selection manager back to its stored
     * toolbar. The server response is read only when a callback was given.
     */
    @Override
    public void onPostExecute(MainActivity mainActivity, int i, ServerResponse serverResponse) {
        TaskCallback taskCallback = (TaskCallback) this.parent;
        if (taskCallback != null && serverResponse.isSuccess()) {
            SelectionManager selectionManager = ((ToolbarMenuListener) taskCallback.payload).owner;
            selectionManager.switchToolbar(selectionManager.toolbarId);
        }
    }

    /**
     * Builds the GET URL for the report request from the server_comment_report resource, the
     * context from buildCommentContext, and the dialog's chosen item and free-text input.
     */
    @Override
    public String onPreExecute(MainActivity mainActivity, int i, Object... objArr) {
        // Only request code 119 is handled; any other code yields null.
        if (i != 119) {
            return null;
        }
        ReportAbuseDialog reportAbuseDialog = (ReportAbuseDialog) this.owner;
        String inputText = reportAbuseDialog.getInputText();
        BroadcastGameController context = buildCommentContext();
        StringBuilder sb = new StringBuilder();
        sb.append(AppUtils.getStringRes(R.string.server_comment_report, new Object[0]));
        sb.append("?id=");
        sb.append((Long) context.game);
        sb.append("&fromProfileId=");
        sb.append((Long) context.rootView);
        sb.append("&toProfileId=");
        sb.append((Long) context.container);
        sb.append("&abuseType=");
        // selectedItem must already be set by the dialog; its code and label come from the list
        // built by buildAbuseTypes.
        sb.append(reportAbuseDialog.selectedItem.getCode());
        sb.append("&abuseDescription=");
        sb.append(reportAbuseDialog.selectedItem.getLabel());
        sb.append("&source=");
        sb.append((String) context.timeView);
        sb.append("&groupChat=");
        sb.append(this.groupChat);
        sb.append("&lang=");
        sb.append(AppSession.current.account.getLanguage());
        String obj = sb.toString();
        // Both free-text values are added only when not blank, with each & turned into ^ so they
        // cannot start a new query parameter.
        if (!AppUtils.isBlank((String) context.timer)) {
            obj = obj + "&text=" + ((String) context.timer).replace('&', '^');
        }
        if (!AppUtils.isBlank(inputText)) {
            obj = obj + "&userDetails=" + inputText.replace('&', '^');
        }
        return obj;
    }

    /**
     * Multiplies a stored fraction by the container's measured size and rounds. For example, 0.25
     * across a width of 1080 gives 270. Before the container is measured its size is 0, so every
     * result is 0.
     */
    public int toPixels(double d, boolean z) {
        ViewGroup viewGroup = (ViewGroup) this.parent;
        return z ? (int) Math.round(d * viewGroup.getMeasuredWidth()) : (int) Math.round(d * viewGroup.getMeasuredHeight());
    }

    /**
     * Inverse of toPixels: 270 over a width of 1080 gives "0.25000". Locale.US keeps the decimal
     * point a dot, which Double.parseDouble requires when the value is read back.
     */
    public String toRelativeValue(int i, boolean z) {
        ViewGroup viewGroup = (ViewGroup) this.parent;
        float measuredWidth = z ? (float) i / viewGroup.getMeasuredWidth() : (float) i / viewGroup.getMeasuredHeight();
        Locale locale = Locale.US;
        return String.format(locale, "%.5f", Float.valueOf(measuredWidth));
    }

    /**
     * Expects owner to be a DataCacheManager and target a ChatRecord. The received message list is
     * queued together with that record and the groupChat flag.
     */
    @Override
    public void onSuccess(Object obj) {
        ChatMessageList messageList = (ChatMessageList) obj;
        ((DataCacheManager) this.owner).addToPendingList(messageList, (ChatRecord) this.target, this.groupChat);
    }

    /**
     * Plays a named game sound, but only in group chat while the candy game view is active. parent
     * must be a BroadcastController.
     */
    public void playSound(String str) {
        BroadcastController broadcastController = (BroadcastController) this.parent;
        try {
            if (this.groupChat && broadcastController.holder.viewFactory.isCandyGame()) {
                ControllerHolder controllerHolder = broadcastController.holder;
                boolean z = broadcastController.isSecondary;
                boolean z2 = false;
                // Sound is skipped for the primary controller while the preview dialog is showing,
                // and for the secondary one while it is not. So each plays only in its own state.
                boolean z3 = !z && controllerHolder.getPreviewController().overlay.isDialogShowing();
                if (!controllerHolder.getPreviewController().overlay.isDialogShowing() && z) {
                    z2 = true;
                }
                if (z3 || z2) {
                    return;
                }
                if ("game_start".equals(str)) {
                    str = "asset:///game/wordgame_start.mp3";
                } else if ("game_winner".equals(str)) {
                    str = "asset:///game/wordgame_winner.mp3";
                } else if ("game_looser".equals(str)) {
                    str = "asset:///game/wordgame_loser.mp3";
                } else if ("game_failure".equals(str)) {
                    str = "asset:///game/jblock_game_end.mp3";
                } else if ("game_end".equals(str)) {
                    str = "asset:///game/wordgame_end.mp3";
                } else if ("game_refresh".equals(str)) {
                    str = "asset:///game/jblock_game_refresh.mp3";
                } else {
                    str = "asset:///game/candy/sounds/" + str + ".ogg";
                }
                // target must be the AudioManager here. Volume 0.2 is passed only when
                // the player is the host (active) and no wired headset is plugged in; otherwise null.
                Float valueOf = controllerHolder.viewFactory.active && !((AudioManager) this.target).isWiredHeadsetOn() ? Float.valueOf(0.2f) : null;
                DateUtils.currentTimeMillis();
                // Playback is handed to a UiTask on the activity's UI thread, along with the
                // resolved path and the volume, which may be null.
                broadcastController.activity.runOnUiThread(new UiTask(12, this, str, valueOf, false));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Walks the container's children in drawing order and joins their encoded forms. That order is
     * the order in which the views are rebuilt.
     */
    public String serializeChildren() {
        ViewGroup viewGroup = (ViewGroup) this.parent;
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                // The order of these checks matters: GifImageView is a subclass of ImageView, so
                // it must be tested first, and any TextView subclass is caught by the first
                // branch.
                if (childAt instanceof TextView) {
                    sb.append(serializeText((TextView) childAt));
                } else if (childAt instanceof LinearLayout) {
                    sb.append(serializeLocation((LinearLayout) childAt));
                } else if (childAt instanceof GifImageView) {
                    sb.append(serializeGif((GifImageView) childAt));
                } else if (childAt instanceof ImageView) {
                    sb.append(serializeImage((ImageView) childAt));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Returns null rather than an empty string when no child produced output. After an
        // exception, whatever was encoded before the failure is still returned.
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }

    /**
     * Encodes the five geometry fields shared by every element. X and Y are cast to int before
     * conversion, so fractional pixels are dropped, and rotation is rounded, e.g. 12.6 degrees is
     * stored as 13.
     */
    public String serializeCommon(View view) {
        return encodeField("le", toRelativeValue((int) view.getX(), true)) + encodeField("to", toRelativeValue((int) view.getY(), false)) + encodeField("wi", toRelativeValue(view.getMeasuredWidth(), true)) + encodeField("he", toRelativeValue(view.getMeasuredHeight(), false)) + encodeField("ro", String.valueOf(Math.round(view.getRotation())));
    }

    /**
     * The GIF source is read from the view's telbelor_edit_tool_gif tag and written as ur.
     */
    public String serializeGif(GifImageView view) {
        return "" + wrapTag("gv", (serializeCommon(view) + encodeField("ur", String.valueOf(view.getTag(R.id.telbelor_edit_tool_gif)))));
    }

    /**
     * Encodes an image sticker, taking its path from the telbelor_edit_tool_emoji tag. Also used
     * for a location chip's icon.
     */
    public String serializeImage(ImageView view) {
        try {
            StringBuilder m = new StringBuilder();
            StringBuilder sb = new StringBuilder(serializeCommon(view));
            String imagePath = String.valueOf(view.getTag(R.id.telbelor_edit_tool_emoji));

            // Files outside the app's own storage are copied so the story keeps a stable path
            if (imagePath.startsWith("/") && !imagePath.contains(ApplicationExt.getContext().getPackageName())) {
                File originalFile = new File(imagePath);
                File newFile = CacheFileManager.getCacheFile("story_file_" + DateUtils.currentTimeMillis());
                AppUtils.copyFile(originalFile, newFile);
                imagePath = newFile.getAbsolutePath();
            }

            // The copied cache path, when a copy was made, is what gets stored, so restored
            // stories point at the copy.
            sb.append(encodeField("ur", imagePath));
            m.append(wrapTag("iv", sb.toString()));
            return m.toString();
        } catch (Exception e) {
            // On any failure, including a failed copy, the element is dropped from the output
            // instead of aborting the whole serialization.
            CrashReporter.instance.reportSafely(e, true);
            return "";
        }
    }

    /**
     * Encodes a location chip as an lv section. Inside it come the chip's geometry, coordinates
     * and background, then the nested iv and tv sections of its two children.
     */
    public String serializeLocation(LinearLayout linearLayout) {
        StringBuilder sb = new StringBuilder();
        // Relies on the child order set up in addLocationElement: the icon at index 0 and the
        // label at index 1. Any other layout throws a ClassCastException.
        ImageView imageView = (ImageView) linearLayout.getChildAt(0);
        TextView textView = (TextView) linearLayout.getChildAt(1);
        // Only a ColorDrawable background survives as bg. No background and every other drawable
        // are written as nb true.
        String encodeField = (linearLayout.getBackground() == null || !(linearLayout.getBackground() instanceof ColorDrawable)) ? encodeField("nb", "true") : encodeField("bg", String.valueOf(((ColorDrawable) linearLayout.getBackground()).getColor()));
        sb.append(wrapTag("lv", (serializeCommon(linearLayout) + encodeField("lo", String.valueOf(linearLayout.getTag(R.id.location_map))) + encodeField + serializeImage(imageView) + serializeText(textView))));
        return sb.toString();
    }

    /**
     * Encodes a text view's geometry, style, gravity, background, colour, size and text as a tv
     * section.
     */
    public String serializeText(TextView textView) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(serializeCommon(textView));
        // Bold and italic are written only when true; the reader treats their absence as false.
        if (textView.getTypeface() != null && textView.getTypeface().isBold()) {
            sb2.append(encodeField("bo", String.valueOf(textView.getTypeface().isBold())));
        }
        if (textView.getTypeface() != null && textView.getTypeface().isItalic()) {
            sb2.append(encodeField("it", String.valueOf(textView.getTypeface().isItalic())));
        }
        if (textView.getTag(R.id.telbelor_edit_tool_text) != null) {
            sb2.append(encodeField("gr", String.valueOf(textView.getTag(R.id.telbelor_edit_tool_text))));
        }
        // A non-colour background writes neither nb nor bg, so the reader falls back to its
        // default drawable.
        if (textView.getBackground() == null) {
            sb2.append(encodeField("nb", "true"));
        } else if (textView.getBackground() instanceof ColorDrawable) {
            sb2.append(encodeField("bg", String.valueOf(((ColorDrawable) textView.getBackground()).getColor())));
        }
        sb2.append(encodeField("tc", String.valueOf(textView.getCurrentTextColor())));
        // Converts the pixel text size back to sp using the activity's scaledDensity and rounds to
        // a whole number, since the reader uses parseInt.
        sb2.append(
                encodeField("ts", String.valueOf(Math.round(textView.getTextSize() / ((BaseActivity) this.target).getResources().getDisplayMetrics().scaledDensity))));
        // encodeField strips ~ and ^ from the text, so those characters are lost after a save and
        // reload.
        sb2.append(encodeField("te", textView.getText().toString()));
        sb.append(wrapTag("tv", sb2.toString()));
        return sb.toString();
    }

    /**
     * Opens the report dialog with the abuse choices and a formatted preview of the reported text.
     */
    public void showReportDialog() {
        try {
            ActionClickListener actionClickListener = new ActionClickListener(this, 1);
            BroadcastGameController context = buildCommentContext();
            BaseModel baseModel = (BaseModel) context.helper;
            String str = null;
            // Broadcast messages that carry a link get no preview text. Others have their
            // formatted text shown, with one colour string swapped for another.
            if (baseModel != null && (baseModel instanceof ChatMessage2)) {
                if (((ChatMessage2) baseModel).getLinkUrl() == null) {
                    str = AppUtils.formatContent((String) context.timer, false);
                    if (str != null) {
                        str = str.replaceAll("#fef1b5", "#898989");
                    }
                }
            } else {
                // Also used when helper is null, i.e. when the first item matched none of the
                // handled types.
                str = AppUtils.formatContent((String) context.timer, false);
            }
            ((ReportAbuseDialog) this.owner).showReportAbuseDialog(buildAbuseTypes(), 0, str, actionClickListener);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * Story-mode constructor. owner starts as an empty LocationBox list, filled by
     * addLocationElement and searched by onTouchAt.
     */
    public StoryElementCodec(BaseActivity baseActivity, ViewGroup viewGroup, boolean z) {
        this.owner = new ArrayList();
        this.target = baseActivity;
        this.parent = viewGroup;
        this.groupChat = z;
    }

    /**
     * Returns true and opens the map when the touch falls inside a recorded location box, widened
     * by the tolerance on every side. The first matching box in insertion order wins.
     */
    public boolean onTouchAt(int i, int i2) {
        ArrayList arrayList = (ArrayList) this.owner;
        if (arrayList != null) {
            if (arrayList.size() > 0) {
                // Touch tolerance around each location box
                int dpToPx = AppUtils.dpToPx((BaseActivity) this.target, 10);
                Iterator it = ((ArrayList) this.owner).iterator();
                LocationBox locationBox = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    LocationBox locationBox2 = (LocationBox) it.next();
                    int i3 = locationBox2.x;
                    // Bounds are inclusive. For x 100, width 200 and a tolerance of 30 px, any
                    // touch from 70 to 330 matches horizontally.
                    if (i >= i3 - dpToPx && i <= locationBox2.width + i3 + dpToPx) {
                        int i4 = locationBox2.y;
                        if (i2 >= i4 - dpToPx && i2 <= locationBox2.height + i4 + dpToPx) {
                            locationBox = locationBox2;
                            break;
                        }
                    }
                }
                if (locationBox != null) {
                    CallbackTask.getInstance();
                    Double d = locationBox.latitude;
                    Double d2 = locationBox.longitude;
                    CallbackTask.openLocationMap(d, d2);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Leaves owner, target and parent null and groupChat false. The callbacks cast these fields,
     * so they must be assigned before any callback runs.
     */
    public StoryElementCodec() {
    }


    /**
     * Splits on ^ into entries and each entry on ~ into key and value. For example,
     * "le~0.25000~^ro~13~^" gives le=0.25000 and ro=13. The trailing ~ leaves an empty string,
     * which split drops. A repeated key keeps its last value.
     */
    public static HashMap parseFields(String str) {
        String[] split = str.split("\\^");
        HashMap hashMap = new HashMap();
        if (split != null && split.length > 0) {
            for (String str2 : split) {
                String[] split2 = str2.split("~");
                // An entry whose value was empty, such as "te~~", splits to one part and is
                // skipped. An empty input string therefore yields an empty map.
                if (split2.length > 1) {
                    hashMap.put(split2[0], split2[1]);
                }
            }
        }
        return hashMap;
    }


}
