/*
 * Sends coin and VIP purchases to the server, builds their request URLs and handles the replies,
 * including purchases made for another user. An "id|name" entry stored under OTHER_PROFILE_INFO
 * marks a purchase as a gift. When it is present, a completed purchase shows a toast and sends a
 * status message to the recipient instead of refreshing the buyer's own account. submitPurchase
 * queues an async request, and its request code picks the URL that onPreExecute builds.
 * onPostExecute dispatches on the same code to onCoinsPurchased or onVipPurchased. The static
 * pendingOrders list is shared by all instances and suppresses repeat submissions of the same
 * order id.
 */
package app.billing;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.ui.DialogActionListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.model.Owner;
import com.mobile.eris.model.ServerResponse;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class PurchaseHandler implements ResponseHandler
{
    /**
     * Holds the order ids already submitted. Because it is static, every instance sees the same
     * list; it is a raw list of the strings added in submitPurchase.
     */
    public static final ArrayList pendingOrders;
    public boolean retryPending;
    public BaseActivity activity;
    
    static {
        pendingOrders = new ArrayList();
    }
    
    public PurchaseHandler() {
        this.retryPending = false;
    }
    
    /**
     * Turns the stored id|name pair into query parameters for purchase URLs. For example, stored
     * "42|abc" gives "&otherProfileId=42&otherProfileName=abc". Returns null when nothing is
     * stored.
     */
    public static String buildOtherProfileQuery() {
        final String[] otherProfileInfo = getOtherProfileInfo();
        if (otherProfileInfo != null) {
            return "&otherProfileId=" + otherProfileInfo[0] + "&otherProfileName=" + otherProfileInfo[1];
        }
        return null;
    }
    
    public static String[] getOtherProfileInfo() {
        final String substring = ((ImageLoader) MainActivity.loader.shared).get("OTHER_PROFILE_INFO");
        if (!AppUtils.isEmpty(substring)) {
            // split takes a regex, so the pipe is escaped. Index 0 is the id and index 1 the name,
            // matching the order saveOtherProfileInfo writes.
            return substring.split("\\|");
        }
        return null;
    }
    
    /**
     * Stores "id|name" when an id is given; for example, ("abc", 42L) stores "42|abc". A null id
     * removes the entry, so later purchases credit the buyer's own account.
     */
    public static void saveOtherProfileInfo(final String s, final Long n) {
        if (n != null) {
            ((ImageLoader) MainActivity.loader.shared).put("OTHER_PROFILE_INFO", n + "|" + s);
        }
        else {
            ((ImageLoader) MainActivity.loader.shared).remove("OTHER_PROFILE_INFO");
        }
    }
    
    /**
     * Parameters are paySource, productId, token and orderId. They are passed on as productId,
     * token, orderId, paySource, which is the order onPreExecute reads as params[0..3].
     */
    public final synchronized void submitPurchase(final int n, final String str, final String s, final String str2) {
        // An order id that is already listed is ignored, so duplicate billing callbacks for the
        // same order send only one request.
        if (!PurchaseHandler.pendingOrders.contains(str2)) {
            PurchaseHandler.pendingOrders.add(str2);
            // Product ids starting with "coin" go out as request 86 (coin top-up); all others go
            // out as request 79 (VIP upgrade).
            if (str.startsWith("coin")) {
                try {
                    ((ImageLoader) MainActivity.loader.executor).asyncExecute(this, 86, true, str, s, str2, n);
                }
                catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
            }
            else {
                try {
                    ((ImageLoader) MainActivity.loader.executor).asyncExecute(this, 79, true, str, s, str2, n);
                }
                catch (Exception ex2) {
                    CrashReporter.instance.reportSafely(ex2, true);
                }
            }
        }
    }
    
    /**
     * o is the request's first argument and is passed on to notifyPurchaseResult. owner carries
     * the new coin balance parsed from the reply, or null.
     */
    public final void onCoinsPurchased(final Object o, final Owner owner) {
        // Both purchase screens are closed before the result is handled, whether or not the coins
        // were a gift.
        final BaseActivity updateUserActivity = ActivityStack.findActivityByClass(UpdateUserActivity.class);
        final BaseActivity topUpCoinsActivity = ActivityStack.findActivityByClass(TopUpCoinsActivity.class);
        if (updateUserActivity != null) {
            updateUserActivity.finish();
        }
        if (topUpCoinsActivity != null) {
            topUpCoinsActivity.finish();
        }
        // A true result means the coins went to another profile. In that case the buyer's owner
        // data is left untouched and no profile screen opens.
        if (!this.notifyPurchaseResult(o, "C")) {
            if (owner != null) {
                SessionState.activeSession.account.setOwner(owner);
            }
            // The profile screen opens on tab 0 only when no live broadcast screen is on the
            // stack, so a running broadcast is not covered.
            if (ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class) == null) {
                final Intent intent = new Intent(((MainActivity) CallbackTask.getInstance().activity).getApplicationContext(), UpdateUserActivity.class);
                intent.putExtra("activeTabIndex", 0);
                ((MainActivity) CallbackTask.getInstance().activity).startActivity(intent);
            }
        }
    }
    
    /**
     * Closes the VIP screen. Unless the VIP went to another profile, it then reloads the account
     * and refreshes an open profile screen.
     */
    public final void onVipPurchased(final Object o) {
        final BaseActivity activityByClass = ActivityStack.findActivityByClass(VipActivity.class);
        if (activityByClass != null) {
            activityByClass.finish();
        }
        if (!this.notifyPurchaseResult(o, "V")) {
            ((MainActivity) CallbackTask.getInstance().activity).refreshAccount();
            final BaseActivity activityByClass2 = ActivityStack.findActivityByClass(UpdateUserActivity.class);
            // The instanceof check also rules out null when no profile screen is open.
            if (activityByClass2 instanceof UpdateUserActivity) {
                ((UpdateUserActivity)activityByClass2).accountFragment.refreshProfileView();
            }
        }
    }
    
    /**
     * Returns true whenever other-profile info is stored, even when s is neither "V" nor "C".
     * Returns false when nothing is stored or any step throws. For "V" or "C" it shows the buyer a
     * toast and sends the recipient a status message.
     */
    public final boolean notifyPurchaseResult(final Object o, final String s) {
        try {
            final String[] otherProfileInfo = getOtherProfileInfo();
            if (otherProfileInfo != null) {
                final String userName = otherProfileInfo[1];
                final boolean equals = "V".equals(s);
                final boolean equals2 = "C".equals(s);
                String str = null;
                if (equals) {
                    str = AppUtils.getString(R.string.payment_otherprofile_vip_result, userName, userName);
                }
                else if (equals2) {
                    str = AppUtils.getString(R.string.payment_otherprofile_coins_result, userName, userName);
                }
                if (str != null) {
                    ActivityStack.getTopActivity().showToast(str, 10000);
                    // Index 0 of the stored pair is the recipient id. A non-numeric value throws
                    // here after the toast is shown, so the method reports the error and returns
                    // false.
                    final Long userId = Long.parseLong(otherProfileInfo[0]);
                    String string;
                    if (o == null) {
                        string = null;
                    }
                    else {
                        string = o.toString();
                    }
                    if (this.retryPending && !AppUtils.isEmpty(string)) {
                        final PurchaseCallback purchaseCallback = (PurchaseCallback)this.activity;
                    }
                    String s2 = null;
                    if (equals) {
                        s2 = AppUtils.getString(R.string.payment_otherprofile_vip_received, userName, "");
                    }
                    else if (equals2) {
                        s2 = AppUtils.getString(R.string.payment_otherprofile_coins_received, userName, "");
                    }
                    if (s2 != null) {
                        ((MainActivity) CallbackTask.getInstance().activity).getNotifier().sendStatus(userId, s2, 61);
                    }
                }
                return true;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return false;
    }
    
    @Override
    public String onPreExecute(final MainActivity activity, final int n, final Object... params) {
        String buildOtherProfileQuery;
        if (AppUtils.isEmpty(buildOtherProfileQuery = buildOtherProfileQuery())) {
            buildOtherProfileQuery = "";
        }
        if (n == 84) {
            return AppUtils.getString(R.string.server_profile_downgrade) + "?type=" + "vip" + buildOtherProfileQuery;
        }
        if (n == 86) {
            final StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_finance_topupcoins, new Object[0], builder, "?productId=");
            // The params order here is productId, token, orderId, paySource, matching the
            // asyncExecute call in submitPurchase.
            return builder.append(params[0]).append("&type=coin&token=").append(params[1]).append("&orderId=").append(params[2]).append(buildOtherProfileQuery).append("&paySource=").append(params[3]).toString();
        }
        if (n == 79) {
            final StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_upgrade, new Object[0], builder, "?productId=");
            return builder.append(params[0]).append("&type=vip&token=").append(params[1]).append("&orderId=").append(params[2]).append(buildOtherProfileQuery).append("&paySource=").append(params[3]).toString();
        }
        if (n == 111) {
            final StringBuilder builder = new StringBuilder();
            // For the terms request, params[0] is the product type.
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_load_termsconditions, new Object[0], builder, "?productType=");
            return builder.append(params[0]).toString();
        }
        return null;
    }
    
    @Override
    public void onPostExecute(final MainActivity mainActivity, final int requestCode, final ServerResponse serverResponse) throws JSONException {
        if (serverResponse != null && serverResponse.isSuccessful()) {
            if (requestCode == 84) {
                mainActivity.refreshAccount();
            }
            if (requestCode == 86) {
                // The coin balance is parsed only when the body has a non-null data object.
                // Otherwise null is passed and the owner stays unchanged.
                final Owner ownerData = serverResponse.getBody() != null && !serverResponse.getBody().isNull("data") ? app.security.AppUtils.parseCoinBalance(serverResponse.getBody().getJSONObject("data")) : null;
                this.onCoinsPurchased(serverResponse.getArgs()[0], ownerData);
            }
            if (requestCode == 79 && serverResponse.isSuccessful()) {
                this.onVipPurchased(serverResponse.getArgs()[0]);
            }
        }
        // Clears the stored recipient and last-purchase info after every coin or VIP reply,
        // successful or not, so the next purchase defaults to the buyer's own account.
        if (requestCode == 79 || requestCode == 86) {
            ((ImageLoader) MainActivity.loader.shared).remove("OTHER_PROFILE_INFO");
            ((ImageLoader) MainActivity.loader.shared).remove("LAST_PURCHASE_INFO");
        }
        // Shows the reply's data field as HTML inside a terms dialog.
        if (requestCode == 111 && !serverResponse.getBody().isNull("data")) {
            final String termsText = serverResponse.getBody().getString("data");
            try {
                final BaseActivity topActivity = ActivityStack.getTopActivity();
                final AlertDialog.Builder builder = new AlertDialog.Builder(topActivity, R.style.RoundedDialogNoTitle);
                final View viewFromLayout = topActivity.getViewFromLayout(R.layout.terms_conditions_dialog, null);
                AppUtils.setHtmlText((TextView)viewFromLayout.findViewById(R.id.payment_terms_conditions_text), termsText, false, null);
                builder.setView(viewFromLayout);
                builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(16));
                final Dialog show = builder.create();
                show.show();
                final WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
                attributes.copyFrom(show.getWindow().getAttributes());
                // The dialog width is 85% of the screen width, rounded down; a 1080 px screen
                // gives 918. A height of -2 is WRAP_CONTENT.
                attributes.width = (int) Math.floor(AppUtils.getScreenSize(topActivity).x * 0.85);
                attributes.height = -2;
                show.getWindow().setAttributes(attributes);
            }
            catch (Exception ex2) {
                CrashReporter.instance.reportSafely(ex2, true);
            }
        }
    }
}
