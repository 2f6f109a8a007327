package app.payout;

import static com.mobile.eris.activity.AppDriver.dialogText;
import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.BalanceTransaction;
import com.mobile.eris.model.PayoutItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.SessionState;
import server.MoneyServer;

/**
 * The money part's account jobs (issue 13, jobs 6-9): balances and conversions on the account tab,
 * the transaction history, the payout wallet and its payout method, and the profile boost. Coins
 * come only from diamonds here (received as gifts: a fixture), never from a store.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMoneyJobsPendingTest {
    static final String ADA = "ada@example.com", BOB = "bob@example.com";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        MoneyServer.reset();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Builder");
    }

    @After
    public void tearDown() {
        MoneyServer.reset();
    }

    /** The account tab, from the drawer header. */
    static UpdateUserActivity accountTab(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.usedEditContainer).performClick();
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        waitFor("the account tab", () -> settings.accountFragment.rootView != null);
        return settings;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the diamond details of the account tab and converts the diamonds to coins there. */
    static void convertDiamondsToCoins(UpdateUserActivity settings, int diamonds) {
        View root = settings.accountFragment.rootView;
        root.findViewById(R.id.account_diamond_viewdetails).performClick();
        AlertDialog details = latestDialog();
        details.findViewById(R.id.diamond_converttocoin_layout).performClick();
        AlertDialog convert = latestDialog();
        ((EditText) convert.findViewById(R.id.diamond_converttocoins_amount)).setText(String.valueOf(diamonds));
        convert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPaidMessageTheBalanceCannotPayIsRefused() throws Exception {
        MoneyServer.onlyVipMayWrite(BOB);
        JSONObject bob = new JSONObject(MoneyServer.open(server.StandInServer.BASE_URL + "/rest/auth/dologin?userName=" + BOB + "&password=secret2"));
        JSONObject ada = new JSONObject(MoneyServer.open(server.StandInServer.BASE_URL + "/rest/auth/dologin?userName=" + ADA + "&password=secret1"));
        MoneyServer.open(server.StandInServer.BASE_URL + "/rest/msg/sendmsg?profileId=" + ada.getJSONObject("data").getLong("id")
                + "&content=hi&msgId=7001&c_id=" + bob.getJSONObject("data").getLong("id")
                + "&c_token=" + bob.getJSONObject("data").getJSONObject("account").getString("token"));
        MainActivity main = logIn(ADA, "secret1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_messages, 0);
        waitFor("the inbox", () -> app.ui.TabsController.instance.currentFragment != null
                && app.ui.TabsController.instance.currentFragment.gridAdapter != null
                && app.ui.TabsController.instance.currentFragment.gridAdapter.adapter != null
                && app.ui.TabsController.instance.currentFragment.gridAdapter.adapter.getCount() > 0);
        app.ui.TabFragment tab = app.ui.TabsController.instance.currentFragment;
        tab.gridView.performItemClick(tab.gridAdapter.adapter.getView(0, null, tab.gridView), 0, 0);
        com.mobile.eris.activity.ChatActivity chat = follow(main, com.mobile.eris.activity.ChatActivity.class);
        waitFor("the chat", () -> chat.chatController != null && chat.chatController.sendButton != null);

        chat.chatController.messageEditText.setText("hello Bob");
        chat.chatController.sendButton.performClick();
        // Bob takes messages from VIP members only: the server refuses (1012) and the app offers a paid message
        waitFor("the paid message offer", () -> dialogText() != null && dialogText().contains("VIP members only"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 20 coins, with none: refused
        waitFor("the refusal", () -> dialogText() != null && dialogText().contains("coins to send this message"));
        assertEquals(0, MoneyServer.messages(ADA, BOB));
        assertEquals(0, MoneyServer.coins(ADA));
    }

    @Test
    public void diamondsConvertToCoinsOnTheAccountTabAndBothHistoriesShowIt() throws Exception {
        MoneyServer.receiveDiamonds(ADA, 1000);
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        // the balances come from the server (106/108)
        settings.accountFragment.rootView.findViewById(R.id.account_coindiamond_refresh).performClick();
        TextView diamonds = settings.accountFragment.rootView.findViewById(R.id.account_diamond_amount);
        waitFor("the diamond balance", () -> diamonds.getText().toString().contains("1000"));

        convertDiamondsToCoins(settings, 100);
        waitFor("the conversion", () -> MoneyServer.coins(ADA) == 200);
        assertEquals(900, MoneyServer.diamonds(ADA));
        waitFor("the new diamond balance", () -> diamonds.getText().toString().contains("900"));

        settings.accountFragment.rootView.findViewById(R.id.account_coin_viewtransactions).performClick();
        BalanceTrnActivity history = follow(settings, BalanceTrnActivity.class);
        GridView rows = history.findViewById(R.id.balance_trn_grid_view);
        waitFor("the coin history", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        BalanceTransaction row = (BalanceTransaction) rows.getAdapter().getItem(0);
        assertEquals(200, row.getAmount());
        assertEquals(Integer.valueOf(200), row.getTotal());
        View item = rows.getAdapter().getView(0, null, rows);
        assertEquals("+200", ((TextView) item.findViewById(R.id.balance_trn_amount)).getText().toString());
    }

    @Test
    public void theWalletJoinsWithAVerifiedEmailSavesAPayoutMethodAndPaysOut() throws Exception {
        MoneyServer.receiveDiamonds(ADA, 2500);
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        settings.accountFragment.rootView.findViewById(R.id.account_diamond_viewdetails).performClick();
        latestDialog().findViewById(R.id.account_diamond_monetization_link).performClick();
        // not joined yet: the invitation
        waitFor("the invitation", () -> latestDialog().findViewById(R.id.mon_program_join) != null);
        latestDialog().findViewById(R.id.mon_program_join).performClick();
        AlertDialog email = latestDialog();
        ((EditText) email.findViewById(R.id.mon_email_address)).setText("ada.pay@example.com");
        email.findViewById(R.id.mon_email_send_code).performClick();
        waitFor("the mailed code", () -> MoneyServer.lastMail("ada.pay@example.com") != null);
        String mail = MoneyServer.lastMail("ada.pay@example.com");
        ((EditText) email.findViewById(R.id.mon_email_code)).setText(mail.substring(mail.lastIndexOf(' ') + 1));
        email.findViewById(R.id.mon_email_verify).performClick();
        // joined: the wallet shows the diamonds and what two payout units of them pay
        waitFor("the wallet", () -> latestDialog().findViewById(R.id.mon_all_diamond_text) != null);
        AlertDialog wallet = latestDialog();
        assertEquals("2500", ((TextView) wallet.findViewById(R.id.mon_all_diamond_text)).getText().toString());
        assertEquals("2000", ((TextView) wallet.findViewById(R.id.mon_payout_diamond_text)).getText().toString());

        // a payout needs a payout method
        wallet.findViewById(R.id.mon_payment_method_layout).performClick();
        PaymentMethodActivity method = follow(settings, PaymentMethodActivity.class);
        waitFor("the payout method form", () -> method.findViewById(R.id.paymentmethod_data_layout).getVisibility() == View.VISIBLE);
        ((com.mobile.eris.custom.TextWithLabel) method.findViewById(R.id.paymentmethod_emailaddress)).getTextView().setText("ada.pay@example.com");
        method.findViewById(R.id.paymentmethod_save).performClick();
        waitFor("the saved method", method::isFinishing);

        wallet.findViewById(R.id.mon_request_payout_button).performClick();
        AlertDialog confirm = latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the payout", () -> MoneyServer.diamonds(ADA) == 500);
        GridView payouts = wallet.findViewById(R.id.mon_trn_grid_view);
        waitFor("the payout row", () -> payouts.getAdapter() != null && payouts.getAdapter().getCount() == 1);
        PayoutItem payout = (PayoutItem) payouts.getAdapter().getItem(0);
        assertEquals(Integer.valueOf(2000), payout.getDiamondAmount());
        assertEquals(Integer.valueOf(10), payout.getPaymentAmount());
    }

    @Test
    public void aBoostCostsCoinsAndPutsTheProfileFirstInSearch() throws Exception {
        MoneyServer.receiveDiamonds(ADA, 100);
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        convertDiamondsToCoins(settings, 50);
        waitFor("the coins", () -> MoneyServer.coins(ADA) == 100);
        settings.accountFragment.rootView.findViewById(R.id.account_boostprofile_status).performClick();
        BoostUpProfileActivity boost = follow(settings, BoostUpProfileActivity.class);
        android.widget.LinearLayout offers = boost.findViewById(R.id.price_boost_profile_layout);
        assertEquals(3, offers.getChildCount());
        offers.getChildAt(0).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the charge", () -> MoneyServer.coins(ADA) == 0);
        waitFor("the boost on the account", () -> SessionState.DEFAULT.account.getMeta().getUsages() != null
                && !SessionState.DEFAULT.account.getMeta().getUsages().isEmpty());

        // Bob searches: Ada comes first, although Bob's search would list the latest login first
        JSONObject bob = new JSONObject(MoneyServer.open(server.StandInServer.BASE_URL + "/rest/auth/dologin?userName=" + BOB + "&password=secret2"));
        long bobId = bob.getJSONObject("data").getLong("id");
        String token = bob.getJSONObject("data").getJSONObject("account").getString("token");
        AppDriver.createAccount("cat@example.com", "secret3", "Cat Stevens");
        MoneyServer.open(server.StandInServer.BASE_URL + "/rest/auth/dologin?userName=cat@example.com&password=secret3");
        JSONArray found = new JSONObject(MoneyServer.open(server.StandInServer.BASE_URL + "/rest/search/basic?c_id=" + bobId + "&c_token=" + token))
                .getJSONArray("data");
        assertEquals("Ada Lovelace", found.getJSONObject(0).getString("name"));
    }
}
