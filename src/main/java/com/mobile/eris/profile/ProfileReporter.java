/*
 * Reports abuse on a profile. showAbuseTypePicker stores the sanitized message, maps a context
 * code to a default abuse type and opens ReportAbuseDialog with that type preselected. As a
 * ResponseHandler, onPreExecute builds the report URL for load id 17 from the session account, the
 * chosen type and the optional typeId, comment and message. On the screenshot path,
 * showScreenshotDialog shows a preview whose send button goes to DialogActionListener.
 * uploadScreenshot sends the image as a PNG with a tagged payload of the same details.
 */
package com.mobile.eris.profile;

import app.base2.SessionState;
import app.broadcast.DismissListener;
import app.broadcast.EffectsHelper;
import app.call.MediaRequester;
import app.chat.image.FileUploader;
import app.chat.request.ResponseHandler;
import app.telbelor.edit.DialogActionListener;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;
import helpers.ValueUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.AbuseTypeCallback;
import com.mobile.eris.model.AbuseType;
import com.mobile.eris.model.ServerResponse;

import java.io.File;
import java.util.List;

public final class ProfileReporter implements ResponseHandler {
    /**
     * Sanitized text set by showAbuseTypePicker; added as text to both the URL and the upload
     * payload when not blank.
     */
    public String message;
    /**
     * Holds the chosen abuse type in selectedItem and the user's comment; every send path reads
     * it.
     */
    public final ReportAbuseDialog reportForm;
    public final BaseActivity activity;
    public final Long profileId;
    /**
     * Optional; appended to the URL only when non-null.
     */
    public final Long typeId;

    public ProfileReporter(BaseActivity a, Long p, Long t) {
        this.activity = a;
        this.profileId = p;
        this.typeId = t;
        this.reportForm = new ReportAbuseDialog(a);
    }

    /** Saves the screenshot to a temporary file and uploads it together with the report details. */
    public static void uploadScreenshot(ProfileReporter reporter, Bitmap bitmap) {
        ReportAbuseDialog reportForm = reporter.reportForm;
        try {
            // The bitmap is written to a new temporary file, whose absolute path is what gets
            // uploaded.
            File file = FileUploader.createTempFile(reporter.activity, "live_screenshot");
            com.mobile.eris.activity.ImageLoader.saveAsPng(bitmap, file);
            StringBuilder sb = new StringBuilder();
            sb.append("<profileId>" + reporter.profileId + "</profileId>");
            if (!AppUtils.isBlank(reportForm.getInputText())) {
                sb.append("<comment>" + reportForm.getInputText() + "</comment>");
            }
            if (!AppUtils.isBlank(reporter.message)) {
                sb.append("<text>" + reporter.message + "</text>");
            }
            sb.append("<abuseType>" + reportForm.selectedItem.getCode() + "</abuseType>");
            // Sends with the session account's booking id, a fresh unique id and the built
            // payload; the result goes to EffectsHelper with mode 3.
            new MediaRequester().requestMedia(new EffectsHelper(3), SessionState.DEFAULT.account.getBookingId(), file.getAbsolutePath(), "BSS", TimeUtils.generateUniqueId(), null, sb.toString());
        } catch (Exception ex) {
            ErrorLogger.instance.reportSafely(ex, true);
        }
    }

    /**
     * The server's reply to the report is ignored.
     */
    @Override
    public final void onPostExecute(MainActivity activity, int loadId, ServerResponse response) {
    }

    @Override
    public final String onPreExecute(MainActivity activity, int loadId, Object... paramData) {
        // Only load id 17 builds a request. Any other id, or no selected abuse type, returns null.
        if (loadId != 17) {
            return null;
        }
        ReportAbuseDialog reportForm = this.reportForm;
        if (reportForm.selectedItem == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_report, new Object[0], builder, "?accountId=");
        SessionState sessionState = SessionState.DEFAULT;
        // Example: booking id 5, profile 9 and code ABC give
        // ...?accountId=5&profileId=9&abuseType=ABC&lang= followed by the account alias.
        String url = builder.append(sessionState.account.getBookingId()).append("&profileId=").append(this.profileId).append("&abuseType=").append(reportForm.selectedItem.getCode()).append("&lang=").append(sessionState.account.getAlias()).toString();
        if (this.typeId != null) {
            url = new StringBuilder().append(url).append("&typeId=").append(this.typeId).toString();
        }
        if (!AppUtils.isBlank(reportForm.getInputText())) {
            // Ampersands in free text are replaced with ^ so they cannot start extra query
            // parameters; a comment "a&b" is sent as comment=a^b. No other characters are changed.
            url = ValueUtils.newBuilderPair(url, "&comment=").append(reportForm.getInputText().replace("&", "^")).toString();
        }
        if (!AppUtils.isBlank(this.message)) {
            return ValueUtils.newBuilderPair(url, "&text=").append(this.message.replace("&", "^")).toString();
        }
        return url;
    }

    public final void showAbuseTypePicker(String text, String message) {
        // Index of the preselected type in the settings list; it stays 0 when no initial type is
        // found.
        int selected = 0;
        try {
            this.message = AppUtils.sanitizeText(message, false);
            MainActivity activity = (MainActivity) AppSession.getInstance().mainActivity;
            // Null for an unknown context code.
            AbuseType initialType = resolveAbuseType(text);
            // Index of the preselected abuse type in the settings list.
            if (!(initialType == null || initialType.getCode() == null)) {
                for (AbuseType each : SessionState.DEFAULT.settings.getAbuseTypes()) {
                    if (initialType.getCode().equals(each.getCode())) {
                        break;
                    }
                    selected++;
                }
            }
            // The callback receives this reporter, the context code, the initial type, the main
            // activity and mode 2.
            AbuseTypeCallback abuseTypeCallback = new AbuseTypeCallback(this, text, initialType, activity, 2);
            this.reportForm.showReportAbuseDialog(SessionState.DEFAULT.settings.getAbuseTypes(), selected, this.message, abuseTypeCallback);
        } catch (Throwable ex) {
            ErrorLogger.instance.reportSafely(ex, true);
        }
    }

    /**
     * Returns the first abuse type whose code equals matches, or else the first type in the list.
     * An empty list makes get(0) throw.
     */
    public static AbuseType findAbuseType(String matches) {
        for (AbuseType e : SessionState.DEFAULT.settings.getAbuseTypes()) {
            if (matches.equals(e.getCode())) {
                return e;
            }
        }
        return SessionState.DEFAULT.settings.getAbuseTypes().get(0);
    }

    /**
     * Shows the screenshot with the chosen reason, the comment and the quoted message. Send passes
     * p, the bitmap and r to DialogActionListener with mode 8; Cancel dismisses.
     */
    public static void showScreenshotDialog(ProfileReporter p, ProfileReporter r, Bitmap bitmap) {
        Activity a = p.activity;
        View rootView = a.getLayoutInflater().inflate(R.layout.broadcast_reporter_view, null);
        ImageView screenshotView = (ImageView) rootView.findViewById(R.id.broadcast_reporter_screenshot);
        TextView reason = (TextView) rootView.findViewById(R.id.broadcast_reporter_reason);
        TextView extraInfo = (TextView) rootView.findViewById(R.id.broadcast_reporter_description);
        TextView messageView = (TextView) rootView.findViewById(R.id.broadcast_reporter_message);
        if (AppUtils.isBlank(p.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            // The message is parsed as HTML, wrapped in quotes and underlined.
            messageView.setText("\"" + Html.fromHtml(p.message) + "\"");
            ViewUtils.underlineText(messageView);
            messageView.setVisibility(View.VISIBLE);
        }
        screenshotView.setImageBitmap(bitmap);
        Point size = AppUtils.getScreenSize(a);
        // The preview is sized to 90% of screen width and 70% of height; a 1080x1920 screen gives
        // 972x1344.
        int width = (int) Math.round(((double) size.x) * 0.9d);
        int height = (int) Math.round(((double) size.y) * 0.7d);
        screenshotView.getLayoutParams().width = width;
        screenshotView.getLayoutParams().height = height;
        screenshotView.setLayoutParams(screenshotView.getLayoutParams());
        ReportAbuseDialog reportForm = p.reportForm;
        // A type must already be selected here, since its label is read without a null check.
        reason.setText(reportForm.selectedItem.getLabel());
        // Only a null comment hides the extra-info line; an empty comment is still set.
        if (reportForm.getInputText() != null) {
            extraInfo.setText(reportForm.getInputText());
        } else {
            extraInfo.setVisibility(View.GONE);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(a, R.style.RoundedDialogNoTitle);
        alert.setView(rootView);
        alert.setPositiveButton(AppUtils.getString(R.string.general_send), new DialogActionListener(p, 8, bitmap, r));
        alert.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DismissListener(23));
        alert.create().show();
    }

    /**
     * Maps a context code to a default abuse type code. CH and LB both map to ABC. A null or
     * unknown context returns null, since each check calls equals on the literal.
     */
    public static AbuseType resolveAbuseType(String context) {
        if ("CH".equals(context)) {
            return findAbuseType("ABC");
        }
        if ("PR".equals(context)) {
            return findAbuseType("IPR");
        }
        if ("LP".equals(context)) {
            return findAbuseType("STN");
        }
        if ("LB".equals(context)) {
            return findAbuseType("ABC");
        }
        if ("PH".equals(context)) {
            return findAbuseType("IPH");
        }
        if ("GR".equals(context)) {
            return findAbuseType("IGR");
        }
        if ("SP".equals(context)) {
            return findAbuseType("IST");
        }
        return null;
    }
}
