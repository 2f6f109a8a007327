/*
 * Builds the user query string that ApiRequest2 attaches to requests, turns reply JSON into
 * ServerResponse objects, and reacts to message ids after the callback has run. parseResponse
 * reads the standard fields only for secured requests and also stores the session id and current
 * user from the reply. handleError weighs the message id, request type and top activity. It then
 * opens the VIP, login or info screen, starts an auto-login, shows an update dialog, or just shows
 * the server message. It is synchronized and keeps the last VIP prompt time on the single
 * INSTANCE.
 */
package app.chat.request;

import app.audio.transcode.BackgroundTask;
import app.base2.ActivityStack;
import app.base2.LoginTask;
import app.base2.SessionState;
import app.dialogs.DialogManager;
import app.ui.ChatInputPanel;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import helpers.ValueUtils;

import android.app.Activity;
import android.content.Intent;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.InfoActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoStackActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.model.ServerResponse;

import java.sql.Timestamp;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler2 {
    public static final ResponseHandler2 INSTANCE = new ResponseHandler2();
    /**
     * Time in milliseconds of the last VIP screen opened by handleError, used to space out
     * repeated prompts.
     */
    public long lastVipPromptTime;

    /**
     * Reads every field from SessionState.DEFAULT.currentBooking, so callers need a non-null
     * booking, as ApiRequest2 checks. Values are appended raw, not URL-encoded, and null fields
     * appear as the text null. ApiRequest2 encodes them later when it splits the query. With b
     * true the fixed c_ver parameter is appended at the end.
     */
    public static String buildUserQuery(final boolean b) {
        final SessionState instance = SessionState.DEFAULT;
        final StringBuilder append = ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair("c_id=" + instance.currentBooking.getBookingId(), "&c_sex=").append(instance.currentBooking.getUrl()).toString(),
                "&c_name=").append(instance.currentBooking.getName()).toString(), "&c_birthDate=");
        final Timestamp birthDate = instance.currentBooking.getBirthDate();
        final Locale locale = DateUtils.LOCALE;
        // Dates go out as epoch milliseconds; a missing birth date still adds c_birthDate, with
        // the text null.
        String query = ValueUtils.newBuilderPair(append.append(birthDate != null ? Long.valueOf(birthDate.getTime()) : null).toString(),
                "&c_suspendMinutes=").append(instance.currentBooking.getSuspendMinutes()).toString();
        // The suspend and membership dates are optional: when missing, the parameter is left out
        // entirely instead of being sent as null.
        if (instance.currentBooking.getDueSuspendDate() != null) {
            final StringBuilder suspendDateQuery = ValueUtils.newBuilderPair(query, "&c_dueSuspendDate=");
            final Timestamp r = instance.currentBooking.getDueSuspendDate();
            query = suspendDateQuery.append(r != null ? Long.valueOf(r.getTime()) : null).toString();
        }
        if (instance.currentBooking.getDueMembershipDate() != null) {
            final StringBuilder membershipDateQuery = ValueUtils.newBuilderPair(query, "&c_dueMembershipDate=");
            final Timestamp q = instance.currentBooking.getDueMembershipDate();
            query = membershipDateQuery.append(q != null ? Long.valueOf(q.getTime()) : null).toString();
        }
        final String result = ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(ValueUtils.newBuilderPair(query,
                "&c_countryCode=").append(instance.currentBooking.getRegion()).toString(), "&c_membership=").append(instance.currentBooking.getState()).toString(),
                "&c_verified=").append(instance.currentBooking.getCode()).toString(), "&c_phoneVerified=").append(instance.currentBooking.getLastName()).toString(),
                "&c_photoVerified=").append(instance.currentBooking.getReference()).toString(), "&c_lang=").append(instance.currentBooking.getAlias()).toString(), "&c_lat=")
                .append(instance.currentBooking.getDiscount()).toString(), "&c_lng=").append(instance.currentBooking.getFinalPrice()).toString(), "&c_token=").append(instance.currentBooking.getNickname())
                .toString();
        if (b) {
            return ValueUtils.concat(result, "&c_ver=168");
        }
        return result;
    }

    /**
     * A null JSON object gives a bare ServerResponse(0) with no JSON. For unsecured requests the
     * reply counts as successful and no fields are read. For secured ones each field is applied
     * only when present and not JSON null, so a missing successful keeps the ServerResponse
     * default. A value that can't be read as the expected type throws JSONException to the caller.
     */
    public static ServerResponse parseResponse(final JSONObject jsonObject, final boolean jsonObject1) throws JSONException {
        final ServerResponse obj = new ServerResponse(0);
        if (jsonObject != null) {
            if (!jsonObject1) {
                obj.setSuccessful(true);
            } else {
                if (!jsonObject.isNull("state")) {
                    // The state object updates the current user before the other fields are read.
                    app.security.AppUtils.updateCurrentUser(jsonObject.getJSONObject("state"));
                }
                if (!jsonObject.isNull("successful")) {
                    obj.setSuccessful(jsonObject.getBoolean("successful"));
                }
                if (!jsonObject.isNull("msg")) {
                    obj.setMessage(jsonObject.getString("msg"));
                }
                if (!jsonObject.isNull("msgId")) {
                    obj.setMessageId(jsonObject.getInt("msgId"));
                }
                if (!jsonObject.isNull("sessionId")) {
                    // Stored in the shared session state, replacing any earlier id.
                    SessionState.DEFAULT.sessionId = jsonObject.getString("sessionId");
                }
                if (!jsonObject.isNull("cache")) {
                    obj.setCache(jsonObject.getBoolean("cache"));
                }
            }
            obj.setJson(jsonObject);
        }
        return obj;
    }

    /**
     * A failed response with a message id picks a screen or action and suppresses the plain
     * message; otherwise a non-empty message is shown. Exceptions are reported, never thrown.
     */
    public final synchronized void handleError(final MainActivity mainActivity, final int n, final ServerResponse serverResponse) {
        try {
            final Activity topActivity = ActivityStack.getTopActivity();
            final boolean isPhotoStack = topActivity instanceof PhotoStackActivity;
            final boolean successful = serverResponse.isSuccessful();
            boolean showMessage;
            if (!successful && serverResponse.getMessageId() != null) {
                // For 1012, request type 27 hands the response to the chat input of a chat or
                // profile screen on the UI thread; other types open the VIP screen and toast the
                // message.
                if (serverResponse.getMessageId().equals(1012)) {
                    if (n == 27) {
                        ChatInputPanel fragment2;
                        if (topActivity instanceof ChatActivity) {
                            fragment2 = ((ChatActivity) topActivity).chatController;
                        } else if (topActivity instanceof ProfileActivity) {
                            fragment2 = ((ProfileActivity) topActivity).getCurrentFragment();
                        } else {
                            fragment2 = null;
                        }
                        if (fragment2 != null) {
                            topActivity.runOnUiThread(new BackgroundTask(fragment2, 13, serverResponse, false));
                        }
                    } else {
                        // Open the VIP screen at most once every two seconds
                        if (!(topActivity instanceof LiveVideoBroadcastActivity) && ActivityStack.findActivityByClass(VipActivity.class) == null && System.currentTimeMillis() - this.lastVipPromptTime > 2000L) {
                            // A second 1012 arriving 1500 ms after the first opens nothing; one at
                            // 2500 ms opens the screen again, unless a VipActivity is already in
                            // the stack.
                            this.lastVipPromptTime = System.currentTimeMillis();
                            final Intent intent = new Intent(mainActivity, VipActivity.class);
                            intent.putExtra("fromVipRequired", true);
                            mainActivity.startActivity(intent);
                        }
                        if (!AppUtils.isEmpty(serverResponse.getMessage())) {
                            mainActivity.showToast(serverResponse.getMessage());
                        }
                    }
                } else if (serverResponse.getMessageId().equals(1009)) {
                    // Message id 1009 starts auto-login with false, whereas ApiRequest2 passes
                    // true when the nickname is empty.
                    mainActivity.getClass();
                    ((LoginTask) MainActivity.components.loginTask).autoLogin(false);
                } else if (serverResponse.getMessageId().equals(1017)) {
                    mainActivity.getClass();
                    ((LoginTask) MainActivity.components.loginTask).getClass();
                    // Message id 1017 opens the login screen for a result, with request code 5.
                    final Intent intent2 = new Intent((MainActivity) CallbackTask.getInstance().payload, LoginActivity.class);
                    ((MainActivity) CallbackTask.getInstance().payload).startActivityForResult(intent2, 5);
                } else if (!serverResponse.getMessageId().equals(1016) && !(topActivity instanceof LiveVideoBroadcastActivity)
                        && topActivity != null && !InfoActivity.class.getName().equals(topActivity.getClass().getName())) {
                    final boolean needsProfileUpdate = serverResponse.getMessageId().intValue() == 1010 || serverResponse.getMessageId().intValue() == 1011;
                    final boolean isCode1007 = serverResponse.getMessageId().intValue() == 1007;
                    // 1010 and 1011 are skipped while the update-user screen is on top, and the
                    // photo stack screen only gets the info screen for those two: 1010 over it
                    // opens, 1005 does not.
                    if ((!needsProfileUpdate || !(topActivity instanceof UpdateUserActivity) || isCode1007) && (!isPhotoStack || needsProfileUpdate)) {
                        final Intent intent3 = new Intent(mainActivity, InfoActivity.class);
                        intent3.putExtra("INFO_ID", serverResponse.getMessageId());
                        intent3.putExtra("SERVER_MSG", serverResponse.getMessage());
                        mainActivity.startActivity(intent3);
                    }
                }
                showMessage = false;
            } else {
                showMessage = !AppUtils.isEmpty(serverResponse.getMessage());
            }
            // These checks also run for successful responses: 1014 and 1015 show the update or
            // new-app dialog, and 1007 on request type 1 opens the info screen.
            if (serverResponse.getMessageId() != null) {
                if (serverResponse.getMessageId().equals(1014)) {
                    DialogManager.instance.showUpdateDialog();
                    showMessage = false;
                } else if (serverResponse.getMessageId().equals(1015)) {
                    DialogManager.instance.showNewAppDialog(serverResponse.getMessage());
                    showMessage = false;
                }
                if (n == 1 && serverResponse.getMessageId().intValue() == 1007) {
                    final Intent intent3 = new Intent(mainActivity, InfoActivity.class);
                    intent3.putExtra("INFO_ID", serverResponse.getMessageId());
                    intent3.putExtra("SERVER_MSG", serverResponse.getMessage());
                    mainActivity.startActivity(intent3);
                    showMessage = false;
                }
            }
            // While a live broadcast is on top, the message is muted for request types 97, 16, 33
            // and 34.
            if (topActivity instanceof LiveVideoBroadcastActivity && (n == 97 || n == 16 || n == 33 || n == 34)) {
                showMessage = false;
            }
            // A failed response's message is not shown over the signup or login screens; a
            // successful one is shown over any screen.
            if ((serverResponse.isSuccessful() || !(topActivity instanceof SignupActivity) && !(topActivity instanceof LoginActivity)) && showMessage) {
                ActivityStack.getTopActivity().showMsg(serverResponse.getMessage());
            }
        } catch (Exception ex) {
            CrashReporter.INSTANCE.report(ex, true);
        }
    }
}
