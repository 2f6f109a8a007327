package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.ActivityStack;
import app.broadcast.GridPoint;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.misc.SecurityUtil;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ProfilePhoto;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide static helpers: resource strings, dimensions and view positions, the text checks and
 * the {@code <name>value</name>} tag format that chat, game and broadcast messages are built
 * from, small file helpers, and the numbered step trace that many tasks log.
 */
public abstract class AppUtils {
    private static final String TAG = "AppUtils";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private static Context context() {
        return ApplicationExt.getInstance();
    }

    // ------------------------------------------------------------------ resource strings

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return context().getString(resId, args);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static String getAppString(int resId) {
        return getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String getStringResource(int resId) {
        return getString(resId);
    }

    public static String resolveString(int resId) {
        return getString(resId);
    }

    public static String getStringRes(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getLocalizedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getLocalizedString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String formatMessage(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(Context context, int resId, Object... args) {
        return getString(context, resId, args);
    }

    public static String getContextString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getStringFor(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getStringWithArg(Context context, int resId, Object arg) {
        return getString(context, resId, arg);
    }

    // ------------------------------------------------------------------ dimensions

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int scaleDp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getDimenPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int calcItemSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getConfigInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Pixels to a text size in sp, for TextView.setTextSize. */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float scaleTextSize(Context context, float px) {
        return pxToSp(context, px);
    }

    public static float scaleFont(Context context, float px) {
        return pxToSp(context, px);
    }

    /** The size of the display, in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    public static Point getWindowPoint(Context context) {
        return getScreenSize(context);
    }

    /** The bottom of the screen area an activity lays out in. */
    public static int getLayoutBottom(Context context) {
        return getScreenSize(context).y;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ------------------------------------------------------------------ view positions

    /** The view's top-left corner on the screen. */
    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static Point getViewLocation(View view) {
        return getLocationOnScreen(view);
    }

    public static Point getViewPosition(View view) {
        return getLocationOnScreen(view);
    }

    public static Point getViewPoint(View view) {
        return getLocationOnScreen(view);
    }

    public static Point getScreenLocation(View view) {
        return getLocationOnScreen(view);
    }

    public static Point getScreenPosition(View view) {
        return getLocationOnScreen(view);
    }

    public static Point getPosition(View view) {
        return getLocationOnScreen(view);
    }

    public static Point getLocationPoint(View view) {
        return getLocationOnScreen(view);
    }

    public static Point locationOf(View view) {
        return getLocationOnScreen(view);
    }

    public static Point getBoardOrigin(View view) {
        return getLocationOnScreen(view);
    }

    /** The view's top-left corner in its window. */
    public static Point getLocationInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    /** x is the view's width and y its height. */
    public static Point getViewSize(View view) {
        return new Point(view.getWidth(), view.getHeight());
    }

    public static Point fetchChatInfo(View view) {
        return getViewSize(view);
    }

    public static Point getViewCenter(View view) {
        Point location = getLocationOnScreen(view);
        return new Point(location.x + view.getWidth() / 2, location.y + view.getHeight() / 2);
    }

    public static Point getViewBounds(View view) {
        return getLocationOnScreen(view);
    }

    // ------------------------------------------------------------------ text checks

    /** Null, blank and the text "null" count as empty. */
    public static boolean isEmpty(String text) {
        if (text == null) {
            return true;
        }
        String trimmed = text.trim();
        return trimmed.isEmpty() || "null".equals(trimmed);
    }

    public static boolean isEmpty(Object value) {
        return value == null || isEmpty(value.toString());
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean hasText(Object value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(Object value) {
        return isEmpty(value);
    }

    public static boolean isNullOrEmpty(Object value) {
        return isEmpty(value);
    }

    public static boolean isEmptyString(Object value) {
        return isEmpty(value);
    }

    public static boolean isEmptyText(Object value) {
        return isEmpty(value);
    }

    public static boolean isEmptyValue(Object value) {
        return isEmpty(value);
    }

    public static boolean isEmptyUri(Uri uri) {
        return uri == null || isEmpty(uri.toString());
    }

    /** A missing value: null, or a JSON null. */
    public static boolean isNull(Object value) {
        return value == null || JSONObject.NULL.equals(value);
    }

    public static boolean isNullValue(Object value) {
        return isNull(value);
    }

    /** An optional minus, digits, and an optional decimal part. */
    public static boolean isNumeric(Object value) {
        return !isEmpty(value) && value.toString().trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean isNumber(Object value) {
        return isNumeric(value);
    }

    /** A whole number of zero or more, as the game dialogs' number fields take. */
    public static boolean isValidNumber(Object value) {
        return !isEmpty(value) && value.toString().trim().matches("\\d+");
    }

    public static boolean isValidDiamond(Object value) {
        return isValidNumber(value) && Long.parseLong(value.toString().trim()) > 0;
    }

    /** A gift's title in the gift panel: its price in coins, a whole number (the chosen gift's count is parsed from it). */
    public static boolean isValidName(String name) {
        return isValidNumber(name);
    }

    /** Text that carries HTML markup, which typed messages may not. */
    public static boolean containsFormatting(String text) {
        return text != null && text.matches("(?s).*<[a-zA-Z/!][^>]*>.*");
    }

    public static boolean isFormatCommand(String text) {
        return containsFormatting(text);
    }

    /** One emoji with no other text, which is shown larger. */
    public static boolean isLargeEmoji(String text) {
        return text != null && text.codePointCount(0, text.length()) == 1 && Character.isSupplementaryCodePoint(text.codePointAt(0));
    }

    // ------------------------------------------------------------------ media urls

    private static String path(String url) {
        if (url == null) {
            return "";
        }
        int end = url.indexOf('?');
        return (end >= 0 ? url.substring(0, end) : url).toLowerCase(Locale.ENGLISH);
    }

    public static boolean isGif(String url) {
        return path(url).endsWith(".gif");
    }

    public static boolean isLottie(String url) {
        return path(url).endsWith(".json");
    }

    /** Asked of a reaction url: whether it names a Lottie animation file rather than an image. */
    public static boolean fileExists(String url) {
        return isLottie(url);
    }

    public static boolean isSvgaUrl(String url) {
        return path(url).endsWith(".svga");
    }

    public static boolean isAnimationUrl(String url) {
        return isLottie(url);
    }

    public static boolean isAnimatedImageUrl(String url) {
        return isGif(url) || path(url).endsWith(".webp");
    }

    public static boolean isAnimatedStickerUrl(String url) {
        return path(url).contains("/img/stickers/") && (isGif(url) || isLottie(url));
    }

    /** Sticker codes of the paid groups carry "premium" in their path. */
    public static boolean isPremiumSticker(String code) {
        return code != null && code.toLowerCase(Locale.ENGLISH).contains("premium");
    }

    /** Sticker codes of the locked groups carry "locked" in their path. */
    public static boolean isLockedSticker(String code) {
        return code != null && code.toLowerCase(Locale.ENGLISH).contains("locked");
    }

    /** Names of streams that can be previewed: anything but an image or a data file. */
    public static boolean isPlayable(String name) {
        String path = path(name);
        return !path.isEmpty() && !path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".json");
    }

    /** Sticker urls the media editor can't place: videos (mp4, 3gp, webm, mkv). */
    public static boolean isUnsupported(String url) {
        String path = path(url);
        return (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".webm") || path.endsWith(".mkv"));
    }

    // ------------------------------------------------------------------ the <name>value</name> tags

    /** The text between {@code open} (given with its brackets, e.g. "<grpId>") and its closing tag. */
    public static String extractTag(String text, String open) {
        if (text == null || open == null) {
            return null;
        }
        String name = open.startsWith("<") ? open.substring(1, open.length() - 1) : open;
        return getTagValue(0, text, name);
    }

    /**
     * The live stream settings of a person (<coi> of the socket packets): the flags of its follow
     * settings and, as "e", its diamonds.
     */
    public static String getCoiInfo(com.mobile.eris.model.Booking booking) {
        StringBuilder flags = new StringBuilder();
        if (booking.getFollowSettings() != null) {
            flags.append(booking.getFollowSettings().toStreamFlags());
        }
        if (booking.getDiamonds() != null && booking.getDiamonds().getDiamonds() != null) {
            flags.append(flags.length() > 0 ? "," : "").append("e").append(booking.getDiamonds().getDiamonds());
        }
        return flags.toString();
    }

    public static String getCoi(com.mobile.eris.model.Booking booking) {
        return getCoiInfo(booking);
    }

    public static String getTagValue(String text, String open) {
        return extractTag(text, open);
    }

    public static String extractValue(String text, String open) {
        return extractTag(text, open);
    }

    public static String getTag(String text, String open) {
        return extractTag(text, open);
    }

    /** The value of the first {@code <name>...</name>} at or after {@code from}, or null. */
    public static String getTagValue(int from, String text, String name) {
        String element = findElement(from, text, name);
        if (element == null) {
            return null;
        }
        return element.substring(name.length() + 2, element.length() - name.length() - 3);
    }

    public static String extractValue(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    public static String extractField(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    public static String extractParam(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    public static String extractSection(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    public static String getParam(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    public static String getQueryParam(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    public static String getJsonField(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    public static String getField(int from, String text, String name) {
        return getTagValue(from, text, name);
    }

    /**
     * The whole first {@code <name>...</name>} element at or after {@code from}, tags included,
     * so that adding its length to the offset moves past it; null when there is none.
     */
    public static String findElement(int from, String text, String name) {
        if (text == null) {
            return null;
        }
        String open = "<" + name + ">";
        String close = "</" + name + ">";
        int start = text.indexOf(open, Math.max(from, 0));
        if (start < 0) {
            return null;
        }
        int end = text.indexOf(close, start + open.length());
        if (end < 0) {
            return null;
        }
        return text.substring(start, end + close.length());
    }

    public static boolean containsTag(String text, String name) {
        return text != null && text.contains("<" + name + ">");
    }

    /** {@code <name>value</name>}. */
    public static String joinSegments(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    public static String formatParam(String name, Object value) {
        return joinSegments(name, value);
    }

    public static String buildParam(String name, Object value) {
        return joinSegments(name, value);
    }

    public static String keyValue(String name, Object value) {
        return joinSegments(name, value);
    }

    public static String tag(String name, Object value) {
        return joinSegments(name, value);
    }

    /** The text without its {@code <name>...</name>} elements. */
    public static String removeTag(String text, String name) {
        if (text == null) {
            return null;
        }
        String element;
        while ((element = findElement(0, text, name)) != null) {
            text = text.replace(element, "");
        }
        return text;
    }

    public static String removeSection(String text, String name) {
        return removeTag(text, name);
    }

    public static String getStringByKey(String text, String name) {
        return removeTag(text, name);
    }

    /** The text with every markup tag removed. */
    public static String stripTags(String text) {
        return text == null ? null : text.replaceAll("<[^>]*>", "");
    }

    /** The value of an HTML attribute in the text, e.g. src or diamond of an {@code <img>}; null if absent. */
    public static String getImgAttribute(String text, String attribute) {
        if (text == null) {
            return null;
        }
        int at = text.indexOf(attribute + "=");
        if (at < 0) {
            return null;
        }
        int open = at + attribute.length() + 1;
        if (open >= text.length()) {
            return null;
        }
        char quote = text.charAt(open);
        if (quote != '"' && quote != '\'') {
            return null;
        }
        int close = text.indexOf(quote, open + 1);
        return close < 0 ? null : text.substring(open + 1, close);
    }

    public static String getJsonField(String text, String attribute) {
        return getImgAttribute(text, attribute);
    }

    /** How many of the items equal the given one. */
    public static int countOccurrences(String item, Collection items) {
        int count = 0;
        if (items != null) {
            for (Object each : items) {
                if (item.equals(each)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** How often {@code part} occurs in {@code text}. */
    public static int countOccurrences(String text, String part) {
        if (isEmpty(part) || text == null) {
            return 0;
        }
        int count = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + part.length())) {
            count++;
        }
        return count;
    }

    /** How many times the regular expression matches in the text. */
    public static int countMatches(String text, String regex) {
        if (text == null) {
            return 0;
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /** The number of images ({@code <img}) in a message. */
    public static int countImages(String content) {
        return content == null ? 0 : countMatches(content, "<img");
    }

    // ------------------------------------------------------------------ shortening and formatting

    /** The text cut to {@code max} characters, with "..." when it was cut and {@code dots} is set. */
    public static String truncate(int max, String text, boolean dots) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + (dots ? "..." : "");
    }

    public static String ellipsize(int max, String text, boolean dots) {
        return truncate(max, text, dots);
    }

    public static String shortenName(int max, String text, boolean dots) {
        return truncate(max, text, dots);
    }

    public static String truncateName(int max, String text, boolean dots) {
        return truncate(max, text, dots);
    }

    public static String truncateText(int max, String text, boolean dots) {
        return truncate(max, text, dots);
    }

    public static String limitLength(int max, String text, boolean dots) {
        return truncate(max, text, dots);
    }

    public static String formatHint(int max, String text, boolean dots) {
        return truncate(max, text, dots);
    }

    public static String sanitizeText(String text, boolean keepTags) {
        if (text == null) {
            return null;
        }
        return (keepTags ? text : stripTags(text)).trim();
    }

    /** A name followed by ", age", unless the age is missing or {@code hideAge} is set. */
    public static String formatDisplayName(String name, Object age, Object hideAge) {
        if (isEmpty(age) || Boolean.TRUE.equals(hideAge)) {
            return name;
        }
        return name + ", " + age;
    }

    public static String formatDisplayName(int max, String text, boolean dots) {
        return truncate(max, text, dots);
    }

    public static String formatFullName(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String formatPersonName(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String formatProfileLabel(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String formatProfileTitle(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String formatUserLine(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String formatUserName(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String formatNameLine(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String formatNameWithAge(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    public static String buildDisplayName(String name, Object age, Object hideAge) {
        return formatDisplayName(name, age, hideAge);
    }

    /** The non-empty parts of a name, or a name and its detail, joined by spaces. */
    public static String formatName(String name, Object second, Object third) {
        if (third instanceof Boolean) {
            return formatDisplayName(name, second, third);
        }
        StringBuilder sb = new StringBuilder(name == null ? "" : name);
        for (Object part : new Object[] {second, third}) {
            if (!isEmpty(part)) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }

    /** A tab title in capitals. */
    public static String formatTitle(String title) {
        return title == null ? null : title.toUpperCase(Locale.getDefault());
    }

    /** A count with grouping separators; null counts as 0. */
    public static String formatNumber(Number count) {
        return count == null ? "0" : NumberFormat.getNumberInstance(Locale.US).format(count);
    }

    /** Counts from 1000 on are shortened: 1.2K, 3.4M. */
    public static String formatCount(Number count) {
        if (count == null) {
            return "0";
        }
        double value = count.doubleValue();
        if (Math.abs(value) >= 1000000) {
            return String.format(Locale.US, "%.1fM", value / 1000000);
        }
        if (Math.abs(value) >= 1000) {
            return String.format(Locale.US, "%.1fK", value / 1000);
        }
        return formatNumber(count);
    }

    public static String formatDiamonds(Number count) {
        return formatCount(count);
    }

    /** The digits, sign and decimal point of a price such as "$1,234.50": "1234.50". */
    public static String normalizeNumber(String price) {
        if (price == null) {
            return null;
        }
        String number = price.replace(",", "").replaceAll("[^0-9.\\-]", "");
        return number.isEmpty() ? "0" : number;
    }

    public static String parseAmount(String price) {
        return normalizeNumber(price);
    }

    public static String parsePrice(String price) {
        return normalizeNumber(price);
    }

    /** The text, or "" for null or "null". */
    public static String safeString(Object value) {
        return isEmpty(value) ? "" : value.toString();
    }

    /** The text trimmed; "" for null. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /** A message's text for display: trimmed, with line breaks as {@code <br/>}. */
    public static String toDisplayText(String text) {
        return text == null ? null : text.trim().replace("\n", "<br/>");
    }

    public static String normalizeText(String text) {
        return toDisplayText(text);
    }

    /** A timer text: whole seconds as m:ss; other text is returned as it is. */
    public static String formatContent(String seconds, boolean hours) {
        if (!isValidNumber(seconds)) {
            return seconds;
        }
        long total = Long.parseLong(seconds.trim());
        if (hours) {
            return String.format(Locale.US, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
        }
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }

    public static String decodeUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ messages

    /** Display text of a chat record: what it holds, or a placeholder for photos, stickers and media. */
    public static String getMessageText(ChatRecord record) {
        if (record == null) {
            return null;
        }
        String content = record.getContent();
        if (content != null && content.contains("/image?")) {
            return getString(com.mobile.android.eris.R.string.chat_msg_photo_message);
        }
        if (content != null && (content.contains("/img/gifts/") || content.contains("/img/stickers/"))) {
            return getString(com.mobile.android.eris.R.string.chat_msg_sticker);
        }
        return content;
    }

    public static String buildNotificationText(ChatRecord record, Context context) {
        return getMessageText(record);
    }

    /** The editable text of a message: its content without markup; null when nothing remains. */
    public static String getEditText(ChatRecord record) {
        return record == null ? null : extractText(record.getContent(), true);
    }

    /** Plain text of a message; null when it has none (only images, or empty). */
    public static String extractText(String content, boolean trim) {
        if (content == null) {
            return null;
        }
        String text = Html.fromHtml(content.replaceAll("<img[^>]*>", "")).toString();
        if (trim) {
            text = text.trim();
        }
        return text.isEmpty() ? null : text;
    }

    /** The first http(s) link in the text; null when there is none. */
    public static String extractUrl(String text, boolean trim) {
        if (text == null) {
            return null;
        }
        java.util.regex.Matcher matcher = android.util.Patterns.WEB_URL.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        String url = matcher.group();
        return trim ? url.trim() : url;
    }

    /** The reply tags a message carries (re_id, re_emj); null when it is no reply. */
    public static String extractId(String content, boolean trim) {
        if (content == null || !content.contains("<re_id>")) {
            return null;
        }
        String id = getTagValue(0, content, "re_id");
        return joinSegments("re_id", trim && id != null ? id.trim() : id);
    }

    /** Text that came escaped in a message frame (&amp;apos; and the like), unescaped. */
    public static String decodeText(String text) {
        return text == null ? null : Html.fromHtml(text).toString();
    }

    /** Menu titles the code gives in a hidden form: they are shown as given, not decoded here. */
    public static String decodeString(String text) {
        return text;
    }

    /**
     * Makes the server-relative image links in the records' content absolute (the storage base
     * url), and returns how many image links there are.
     */
    public static int normalizeMessages(ChatRecord[] records) {
        int images = 0;
        if (records == null) {
            return 0;
        }
        String baseUrl = AppHelper.getStoredBaseUrl();
        for (ChatRecord record : records) {
            if (record == null || isEmpty(record.getContent())) {
                continue;
            }
            String content = record.getContent();
            for (String quote : new String[] {"'", "\""}) {
                content = content.replace(quote + "/img/", quote + baseUrl + "/img/");
                content = content.replace(quote + "/image", quote + baseUrl + "/image");
            }
            record.setContent(content);
            images += countOccurrences(content, "/img") + countOccurrences(content, "/image");
        }
        return images;
    }

    public static int cacheChatRecords(ChatRecord[] records) {
        return normalizeMessages(records);
    }

    /** A broadcast list entry for a viewer or private-room request. */
    public static ChatMessage2 createMessage(String type, Long senderId, Long broadcastId, String extra, String name, String status) {
        ChatMessage2 message = new ChatMessage2();
        message.setType(type);
        message.setSenderId(senderId);
        message.setBookingId(broadcastId);
        message.setText(extra);
        message.setName(name);
        if (isNumeric(status)) {
            message.setStatus(Integer.valueOf(status.trim()));
        }
        return message;
    }

    /** A live chat message as BroadcastTask hands it on: the packet, its id, the sender's id, sex and name, the text. */
    public static ChatMessage2 createChatMessage(String packet, Long messageId, Long senderId, String sex, String name, String text) {
        ChatMessage2 message = new ChatMessage2();
        message.setId(messageId);
        message.setText(text);
        message.setSenderId(senderId);
        message.setSex(sex);
        message.setName(name);
        return message;
    }

    // ------------------------------------------------------------------ photos and players

    /** Profile photos with the given file ids, in order. */
    public static ProfilePhoto[] convertIds(Long[] ids) {
        if (ids == null) {
            return null;
        }
        ProfilePhoto[] photos = new ProfilePhoto[ids.length];
        for (int i = 0; i < ids.length; i++) {
            photos[i] = new ProfilePhoto();
            photos[i].setId(ids[i]);
        }
        return photos;
    }

    public static ProfilePhoto[] toIdList(Long[] ids) {
        return convertIds(ids);
    }

    public static ProfilePhoto[] createPhotoArray(Long[] ids) {
        return convertIds(ids);
    }

    /** The photos with one more, of the given file id, at the end. */
    public static ProfilePhoto[] appendBooking(ProfilePhoto[] photos, Long fileId) {
        int size = photos == null ? 0 : photos.length;
        Long[] ids = new Long[size + 1];
        for (int i = 0; i < size; i++) {
            ids[i] = photos[i].getId();
        }
        ids[size] = fileId;
        return convertIds(ids);
    }

    /**
     * A player as tags: {@code <p_uid>}, {@code <p_upid>}, {@code <p_uname>}, {@code <p_usex>},
     * {@code <p_ufid>} and {@code <p_uaid>} for the prefix p. parseProfile reads it back.
     */
    public static String toXml(ChatMessage2 player, String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(joinSegments(prefix + "_uid", player.getId()));
        sb.append(joinSegments(prefix + "_upid", player.getPersonId()));
        sb.append(joinSegments(prefix + "_uname", player.getName()));
        sb.append(joinSegments(prefix + "_usex", player.getSex()));
        sb.append(joinSegments(prefix + "_ufid", player.getFileId()));
        sb.append(joinSegments(prefix + "_uaid", player.getAvatarId()));
        return sb.toString();
    }

    public static String serialize(ChatMessage2 player, String prefix) {
        return toXml(player, prefix);
    }

    public static ChatMessage2 parseProfile(String xml, String prefix) {
        ChatMessage2 player = new ChatMessage2();
        player.setId(toLong(getTagValue(0, xml, prefix + "_uid")));
        player.setPersonId(toLong(getTagValue(0, xml, prefix + "_upid")));
        player.setName(getTagValue(0, xml, prefix + "_uname"));
        player.setSex(getTagValue(0, xml, prefix + "_usex"));
        player.setFileId(toLong(getTagValue(0, xml, prefix + "_ufid")));
        player.setAvatarId(toLong(getTagValue(0, xml, prefix + "_uaid")));
        return player;
    }

    private static Long toLong(String value) {
        return isNumeric(value) ? Long.valueOf(value.trim()) : null;
    }

    /** A live stream from its JSON, as the model parsers read it. */
    public static Participant parseStream(JSONObject json) throws JSONException {
        return app.security.AppUtils.parseStream(json);
    }

    // ------------------------------------------------------------------ camera

    /** The preference key of the camera chosen for broadcasting, one for each publishing mode. */
    public static String getSelectedCameraKey(boolean rtmpMode) {
        return rtmpMode ? "SELECTED_CAMERA_RTMP" : "SELECTED_CAMERA";
    }

    /** The id of the front camera, or of the first camera when there is no front one. */
    public static int getCameraId() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int id = 0; id < android.hardware.Camera.getNumberOfCameras(); id++) {
            android.hardware.Camera.getCameraInfo(id, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return 0;
    }

    /** The preview sizes the camera offers, as GridPoints (x width, y height); empty when unknown. */
    public static ArrayList<GridPoint> getPreviewSizes(Context context, int cameraId) {
        ArrayList<GridPoint> sizes = new ArrayList<>();
        try {
            android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            android.hardware.camera2.params.StreamConfigurationMap map = manager.getCameraCharacteristics(String.valueOf(cameraId))
                    .get(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                for (Size size : map.getOutputSizes(android.graphics.SurfaceTexture.class)) {
                    sizes.add(new GridPoint(size.getWidth(), size.getHeight()));
                }
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
        return sizes;
    }

    /** The largest of the sizes that fits within width x height; the smallest one when none fits. */
    public static GridPoint chooseSizeInRange(Context context, List<Size> sizes, int width, int height) {
        Size best = null;
        Size smallest = null;
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (smallest == null || area < (long) smallest.getWidth() * smallest.getHeight()) {
                smallest = size;
            }
            if (size.getWidth() <= width && size.getHeight() <= height
                    && (best == null || area > (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        Size chosen = best != null ? best : smallest;
        return chosen == null ? null : new GridPoint(chosen.getWidth(), chosen.getHeight());
    }

    /** The size whose height is closest to the given one. */
    public static GridPoint chooseClosestSize(Context context, List<Size> sizes, int height) {
        Size best = null;
        for (Size size : sizes) {
            if (best == null || Math.abs(size.getHeight() - height) < Math.abs(best.getHeight() - height)) {
                best = size;
            }
        }
        return best == null ? null : new GridPoint(best.getWidth(), best.getHeight());
    }

    // ------------------------------------------------------------------ threads and the step trace

    public static void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void postToMain(Runnable task) {
        post(task);
    }

    public static void postToMainThread(Runnable task) {
        post(task);
    }

    public static void runOnMainThread(Runnable task) {
        post(task);
    }

    public static void runOnUi(Runnable task) {
        post(task);
    }

    /** Runs the task on the background worker. */
    public static void runTask(Runnable task) {
        WORKER.execute(task);
    }

    /** Waits the given milliseconds on the calling thread. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void pause(long millis) {
        sleep(millis);
    }

    /**
     * Sets the top screen's brightness to value/255; a value outside 0..255 hands brightness back
     * to the system setting.
     */
    public static void setScreenBrightness(int value) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = value >= 0 && value <= 255
                ? value / 255f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
    }

    /** Logs that the numbered step of a task was reached. */
    public static void logStep(int step) {
        Log.d(TAG, "step " + step);
    }

    public static void trackEvent(int step) {
        logStep(step);
    }

    public static void trackStep(int step) {
        logStep(step);
    }

    public static void logEvent(int step) {
        logStep(step);
    }

    public static void logAction(int step) {
        logStep(step);
    }

    public static void markStep(int step) {
        logStep(step);
    }

    public static void trace(int step) {
        logStep(step);
    }

    public static void traceEvent(int step) {
        logStep(step);
    }

    public static void recordAction(int step) {
        logStep(step);
    }

    public static void recordEvent(int step) {
        logStep(step);
    }

    public static void triggerAction(int step) {
        logStep(step);
    }

    public static void triggerEvent(int step) {
        logStep(step);
    }

    public static void handleEvent(int step) {
        logStep(step);
    }

    public static void checkState(int step) {
        logStep(step);
    }

    public static void prepareWorker(int step) {
        logStep(step);
    }

    public static void playSound(int step) {
        logStep(step);
    }

    public static void diary(int step) {
        logStep(step);
    }

    // ------------------------------------------------------------------ encryption

    /** The DES form the server reads (the same as the older SecurityUtil). */
    public static String encrypt(String text, String key) {
        try {
            return SecurityUtil.encrypt(text, key).trim();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return null;
        }
    }

    public static String decrypt(String text, String key) {
        try {
            return SecurityUtil.decrypt(text, key);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return null;
        }
    }

    public static String encode(String text, String key) {
        return encrypt(text, key);
    }

    public static String encryptWithKey(String text, String key) {
        return encrypt(text, key);
    }

    /** An encrypted value made safe for a url query. */
    public static String encryptParam(String text, String key) {
        String encrypted = encrypt(text, key);
        return encrypted == null ? null : Uri.encode(encrypted);
    }

    /** The hex SHA-256 of the text and the key together. */
    public static String hash(String text, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((text + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return "";
        }
    }

    // ------------------------------------------------------------------ files

    public static void copyFile(File source, File target) throws java.io.IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void writeBytes(byte[] bytes, File file) throws java.io.IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    public static void writeToFile(byte[] bytes, File file) throws java.io.IOException {
        writeBytes(bytes, file);
    }

    public static void writeFile(File file, String text) throws java.io.IOException {
        writeBytes(text.getBytes(StandardCharsets.UTF_8), file);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** Renames the file in its folder; the extension is kept. */
    public static boolean renameFile(File file, String name) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        String extension = dot >= 0 ? fileName.substring(dot) : "";
        return file.renameTo(new File(file.getParentFile(), name + extension));
    }

    /** A file path for a content or file uri; a content uri is copied into the cache folder. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "shared_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (column >= 0 && cursor.getString(column) != null) {
                    name = new File(cursor.getString(column)).getName();
                }
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return null;
        }
    }

    public static String getPath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    public static String getRealPath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /**
     * Copies the file into the public gallery folder for its kind ("V" video, "A" audio, else
     * picture) and lets the media scanner index it. Returns the copy.
     */
    public static File saveToGallery(Context context, File file, String kind) throws java.io.IOException {
        String type = "V".equals(kind) ? Environment.DIRECTORY_MOVIES
                : "A".equals(kind) ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_PICTURES;
        File folder = Environment.getExternalStoragePublicDirectory(type);
        folder.mkdirs();
        File copy = new File(folder, file.getName());
        copyFile(file, copy);
        MediaScannerConnection.scanFile(context, new String[] {copy.getAbsolutePath()}, null, null);
        return copy;
    }

    public static File addToGallery(Context context, File file, String kind) throws java.io.IOException {
        return saveToGallery(context, file, kind);
    }

    public static File saveMedia(Context context, File file, String kind) throws java.io.IOException {
        return saveToGallery(context, file, kind);
    }

    // ------------------------------------------------------------------ sharing

    /** Copies the text and shows the first toast, or the second when there is nothing to copy. */
    public static void copyToClipboard(String text, String copiedMessage, String emptyMessage) {
        BaseActivity activity = ActivityStack.getTopActivity();
        if (isEmpty(text)) {
            if (activity != null) {
                activity.showToast(emptyMessage);
            }
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Clip", text));
        if (activity != null && copiedMessage != null) {
            activity.showToast(copiedMessage);
        }
    }

    /** Opens the link in a browser, or in the given package when one is named. */
    public static void openUrl(String url, String packageName, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        Context from = ActivityStack.getTopActivity() != null ? ActivityStack.getTopActivity() : context();
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(title != null ? Intent.createChooser(intent, title) : intent);
    }

    /** Offers the text to other apps. */
    public static void shareText(String text, String subject, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        Context from = ActivityStack.getTopActivity() != null ? ActivityStack.getTopActivity() : context();
        Intent chooser = Intent.createChooser(intent, title);
        if (!(from instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(chooser);
    }

    // ------------------------------------------------------------------ text views

    /** Shows the message's HTML; with {@code images} its {@code <img>} tags load through the image getter. */
    public static void setHtmlText(TextView view, String content, boolean images, Integer maxLength) {
        if (content == null) {
            view.setText(null);
            return;
        }
        String text = maxLength != null ? truncate(maxLength, content.trim(), true) : content.trim();
        if (!images) {
            text = text.replaceAll("<img[^>]*>", "");
        }
        view.setText(Html.fromHtml(text));
    }

    public static void setFormattedText(TextView view, String content, boolean images, Integer maxLength) {
        setHtmlText(view, content, images, maxLength);
    }

    public static void setTruncatedText(TextView view, String content, boolean images, Integer maxLength) {
        setHtmlText(view, content, images, maxLength);
    }

    /** Shows the flag of a country (or language) code as the image, or hides it when the code is empty. */
    public static void setFlagImage(ImageView view, String code, boolean language) {
        if (view == null) {
            return;
        }
        if (isEmpty(code) || code.trim().length() < 2) {
            view.setVisibility(View.GONE);
            return;
        }
        String country = code.trim().toUpperCase(Locale.ENGLISH);
        int id = view.getResources().getIdentifier("flag_" + country.substring(0, 2).toLowerCase(Locale.ENGLISH), "drawable", view.getContext().getPackageName());
        if (id != 0) {
            view.setImageResource(id);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void loadFlag(ImageView view, String code, boolean language) {
        setFlagImage(view, code, language);
    }

    public static void loadCountryFlag(ImageView view, String code, boolean language) {
        setFlagImage(view, code, language);
    }

    public static void setCountryFlag(ImageView view, String code, boolean language) {
        setFlagImage(view, code, language);
    }

    public static void showCountryFlag(ImageView view, String code, boolean language) {
        setFlagImage(view, code, language);
    }

    public static void setLanguageFlag(ImageView view, String code, boolean language) {
        setFlagImage(view, code, language);
    }

    public static void loadImage(ImageView view, String code, boolean language) {
        setFlagImage(view, code, language);
    }
}
