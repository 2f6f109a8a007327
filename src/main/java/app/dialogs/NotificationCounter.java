/*
 * Keeps the unread counters in SessionState.DEFAULT.balance current and shows them as badges in
 * the main activity's navigation drawer. requestCounts sends request type 28 with this object as
 * the handler. onPreExecute turns that request into a query string, and onPostExecute copies the
 * returned counts into the shared Counter. Between server refreshes, onMessageReceived and
 * decrementCount adjust the same Counter locally and then call refreshBadges, which feeds
 * setBadgeCount for each drawer item. Each access to the main activity goes through
 * CallbackTask.getInstance().payload, so that must be a MainActivity when these run.
 */
package app.dialogs;

import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.ui.ChatWindow;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.PurchaseCallback;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Counter;
import com.mobile.eris.model.ServerResponse;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationCounter implements ResponseHandler {
    /**
     * Notify type of the latest count request, set in onPreExecute from its first extra argument.
     */
    public String lastNotifyType;
    public static final NotificationCounter INSTANCE = new NotificationCounter();

    public final void requestCounts(boolean notify) {
        if (notify) {
            // A notifying request starts from a fresh Counter, so values the reply omits are not
            // carried over from the old one.
            SessionState.DEFAULT.balance = new Counter();
        }
        // Guest accounts never ask the server for counts.
        if (!SessionState.DEFAULT.account.isGuest()) {
            try {
                // Type 28 is the only request type the two callbacks handle. onPreExecute reads a
                // notify type and a firstCount text as its two extra arguments, which is the shape
                // of the "A" and String.valueOf(notify) given here.
                if (((ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).services.requestClient) != null) {
                    ((ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).services.requestClient).execute(this, 28, false, "A", String.valueOf(notify));
                }
            } catch (Throwable t) {
                // Failures, including a payload that is not a MainActivity, are reported rather
                // than thrown.
                CrashReporter.instance.reportSafely(t, true);
            }
        }
    }

    @Override
    public String onPreExecute(MainActivity mainActivity, int value, Object... objectArr) {
        StringBuilder sb;
        // Any other request type yields null instead of a query string.
        if (value == 28) {
            this.lastNotifyType = (String) objectArr[0];
            sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_counter_allcounts, new Object[0], sb, "?notifyType=");
            sb.append(this.lastNotifyType);
            sb.append("&firstCount=");
            sb.append(objectArr[1]);
            // The last news id is added only when firstCount is the text "true"; for example, a
            // stored id 120 ends the query with &firstCount=true&lastNewsId=120.
            if (String.valueOf(true).equals(objectArr[1])) {
                String data;
                // The shared PurchaseCallback is created with 15 if absent, before the stored news
                // id is read from preferences.
                if (PurchaseCallback.sharedInstance == null) {
                    PurchaseCallback.sharedInstance = new PurchaseCallback(15);
                }
                PurchaseCallback.sharedInstance.getClass();
                data = ((ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).services.preferences).getString("LAST_SERVICE_NEWS_MSGID");
                // A blank stored id leaves lastNewsId out of the query.
                Object obj = !AppUtils.isBlank(data) ? Long.valueOf(Long.parseLong(data)) : null;
                if (obj != null) {
                    sb.append("&lastNewsId=");
                    sb.append(obj);
                }
            }
        } else {
            sb = null;
        }
        if (sb != null) {
            return sb.toString();
        }
        return null;
    }

    /**
     * Applies one incoming message to the counters. If either flag is set and a Counter exists, a
     * message with a non-blank <grpId> tag raises the group message count and any other message
     * raises the message count, after which the badges are redrawn. notify also posts a
     * TYPE_MESSAGE notification, and countUnread also raises the per-appId tally in
     * ChatWindow.unreadCounts. A failure is reported and skips the remaining steps.
     */
    public static void onMessageReceived(String message, String commentId, String userId, Long appId, String commentImageUrl, boolean countUnread, boolean notify) {
        try {
            if ((notify || countUnread) && SessionState.DEFAULT.balance != null) {
                if (!AppUtils.isBlank(AppUtils.extractTag(message, "<grpId>"))) {
                    SessionState.DEFAULT.balance.setGroupMessageCount(SessionState.DEFAULT.balance.getGroupMessageCount().intValue() + 1);
                } else {
                    SessionState.DEFAULT.balance.setMessageCount(SessionState.DEFAULT.balance.getMessageCount().intValue() + 1);
                }
                refreshBadges();
            }
            if (notify) {
                NotificationHelper.instance.sendNotification(null, message, "TYPE_MESSAGE", commentId, userId, appId, commentImageUrl);
            }
            if (countUnread) {
                ChatWindow.getInstance().getClass();
                HashMap unreadCounts = ChatWindow.unreadCounts;
                Integer current = (Integer) unreadCounts.get(appId);
                // The first message for an appId stores 1, a second makes it 2, and so on.
                unreadCounts.put(appId, current != null ? current.intValue() + 1 : 1);
            }
        } catch (Throwable th2) {
            CrashReporter.instance.reportSafely(th2, true);
        }
    }

    /**
     * Lowers the counter named by str by l and clamps it at zero, so a message count of 3 lowered
     * by 5 ends at 0 rather than -2. The group counter is touched only when it is non-null, and an
     * unknown type changes nothing. The badges are still redrawn whenever a Counter exists. A null
     * str or l throws and is reported.
     */
    public static void decrementCount(String str, Long l) {
        try {
            Counter balance = SessionState.DEFAULT.balance;
            if (balance != null) {
                if (str.equals("TYPE_MESSAGE")) {
                    balance.setMessageCount(balance.getMessageCount().intValue() - l.intValue());
                    if (balance.getMessageCount().intValue() < 0) {
                        balance.setMessageCount(0);
                    }
                } else if (str.equals("TYPE_VISITOR")) {
                    balance.setVisitorCount(balance.getVisitorCount().intValue() - l.intValue());
                    if (balance.getVisitorCount().intValue() < 0) {
                        balance.setVisitorCount(0);
                    }
                } else if (str.equals("TYPE_NOTIFICATION")) {
                    balance.setAlarmCount(balance.getAlarmCount().intValue() - l.intValue());
                    if (balance.getAlarmCount().intValue() < 0) {
                        balance.setAlarmCount(0);
                    }
                } else if (str.equals("TYPE_GIFT")) {
                    balance.setGiftCount(balance.getGiftCount().intValue() - l.intValue());
                    if (balance.getGiftCount().intValue() < 0) {
                        balance.setGiftCount(0);
                    }
                } else if (str.equals("TYPE_GROUP_MESSAGE") && balance.getGroupMessageCount() != null) {
                    balance.setGroupMessageCount(balance.getGroupMessageCount().intValue() - l.intValue());
                    if (balance.getGroupMessageCount().intValue() < 0) {
                        balance.setGroupMessageCount(0);
                    }
                }
                refreshBadges();
            }
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * Writes the current Counter onto the drawer's messages, group messages, visitors,
     * notifications and gifts items, then hands it to MainActivity.updateCounters. Nothing happens
     * when the drawer view or the Counter is missing.
     */
    public static void refreshBadges() {
        try {
            Counter balance = SessionState.DEFAULT.balance;
            NavigationView navigationView = (NavigationView) ((MainActivity) CallbackTask.getInstance().payload).findViewById(R.id.nav_view);
            if (navigationView != null && balance != null) {
                Menu menu = navigationView.getMenu();
                setBadgeCount(menu.findItem(R.id.nav_messages), balance.getMessageCount());
                MenuItem findItem = menu.findItem(R.id.nav_group_messages);
                // A negative group message count hides that menu item. Zero or more shows it, with
                // a badge only above zero.
                if (balance.getGroupMessageCount().intValue() >= 0) {
                    findItem.setVisible(true);
                    setBadgeCount(findItem, balance.getGroupMessageCount());
                } else {
                    findItem.setVisible(false);
                }
                setBadgeCount(menu.findItem(R.id.nav_visitors), balance.getVisitorCount());
                setBadgeCount(menu.findItem(R.id.nav_notifications), balance.getAlarmCount());
                setBadgeCount(menu.findItem(R.id.nav_gifts), balance.getGiftCount());
                ((MainActivity) CallbackTask.getInstance().payload).updateCounters(balance);
            }
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * Draws count on the item's action view, which must be a TextView. A positive count becomes a
     * 30 dp red round badge with 12 sp text, set 9 dp from the top. Zero or less clears the text
     * and the background. Items without an action view are skipped.
     */
    public static void setBadgeCount(MenuItem menuItem, int count) {
        TextView textView = (TextView) MenuItemCompat.getActionView(menuItem);
        if (textView != null) {
            if (count > 0) {
                // Counts above 99 are capped, so 150 shows as "  +99  ".
                if (count > 99) {
                    count = 99;
                }
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                int size = AppUtils.dpToPx((MainActivity) CallbackTask.getInstance().payload, 30);
                int topMargin = AppUtils.dpToPx((MainActivity) CallbackTask.getInstance().payload, 9);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                // A view without layout params gets wrap-content ones, which the fixed size then
                // overrides.
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.height = size;
                layoutParams.width = size;
                layoutParams.setMargins(0, topMargin, 0, 0);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(layoutParams);
                textView.setBackground(((MainActivity) CallbackTask.getInstance().payload).getDrawable(R.drawable.round_red_bg));
                textView.setTextColor(((MainActivity) CallbackTask.getInstance().payload).getResources().getColor(R.color.white));
                textView.setText("  +" + String.valueOf(count) + "  ");
                return;
            }
            textView.setText("");
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only a successful type 28 reply is used. Each count present and non-null under "data"
     * overwrites the matching Counter field, while absent keys keep their current value. The
     * badges are redrawn even when "data" is missing. A value that is not an int makes getInt
     * throw JSONException out of this method.
     */
    @Override
    public void onPostExecute(MainActivity mainActivity, int value, ServerResponse serverResponse) throws JSONException {
        if (value == 28) {
            if (serverResponse.isSuccess()) {
                Counter balance = SessionState.DEFAULT.balance;
                JSONObject b = serverResponse.getJson();
                JSONObject jSONObject;
                if (b == null || b.isNull("data")) {
                    jSONObject = null;
                } else {
                    jSONObject = b.getJSONObject("data");
                }
                if (jSONObject != null) {
                    if (!jSONObject.isNull("alarmCount")) {
                        balance.setAlarmCount(jSONObject.getInt("alarmCount"));
                    }
                    if (!jSONObject.isNull("chatCount")) {
                        balance.setChatCount(jSONObject.getInt("chatCount"));
                    }
                    if (!jSONObject.isNull("friendshipRequestCount")) {
                        balance.setFriendshipRequestCount(jSONObject.getInt("friendshipRequestCount"));
                    }
                    if (!jSONObject.isNull("giftCount")) {
                        balance.setGiftCount(jSONObject.getInt("giftCount"));
                    }
                    if (!jSONObject.isNull("interestCount")) {
                        balance.setInterestCount(jSONObject.getInt("interestCount"));
                    }
                    if (!jSONObject.isNull("newsCount")) {
                        balance.setNewsCount(jSONObject.getInt("newsCount"));
                    }
                    if (!jSONObject.isNull("mediaCount")) {
                        balance.setMediaCount(jSONObject.getInt("mediaCount"));
                    }
                    if (!jSONObject.isNull("messageCount")) {
                        balance.setMessageCount(jSONObject.getInt("messageCount"));
                    }
                    if (!jSONObject.isNull("visitorCount")) {
                        balance.setVisitorCount(jSONObject.getInt("visitorCount"));
                    }
                    // The group message count is read from the key groupMesageCount exactly as
                    // written here.
                    if (!jSONObject.isNull("groupMesageCount")) {
                        balance.setGroupMessageCount(jSONObject.getInt("groupMesageCount"));
                    }
                }
                refreshBadges();
            }
        }
    }
}
