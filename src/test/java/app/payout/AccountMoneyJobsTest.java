/*
 * Robolectric tests that drive the app's money screens as a user would, with clicks, typed amounts
 * and dialog buttons, and then check the results on the MoneyServer fixture or in the app's
 * session. Every test starts from a fresh app and an empty MoneyServer holding the two accounts
 * created in setUp. Balances are seeded through MoneyServer or a direct REST call before the UI
 * login. The static helpers open the account tab and walk its dialog chains, and they rely on each
 * click showing a new dialog that ShadowDialog then reports as the latest. Waits poll until server
 * or view state matches, because replies arrive asynchronously.
 */
package app.payout;

import static com.mobile.eris.activity.AppDriver.dialogText;
import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.nextStarted;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.BalanceTransaction;
import com.mobile.eris.model.PayoutItem;
import com.mobile.eris.profile.PeopleServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.base2.SessionState;
import server.MoneyServer;

/**
 * The money part's account jobs: the paid message, balances and conversions
 * on the account tab with the transaction history, the payout wallet and its payout method, and
 * the profile boost. Coins come only from diamonds here (received as gifts: a fixture), never
 * from a store.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMoneyJobsTest {
    /**
     * The email addresses serve both as login names and as the keys MoneyServer uses for balances,
     * messages and mail.
     */
    static final String ADA = "ada@example.com", BOB = "bob@example.com";

    @Before
    public void setUp() throws Exception {
        // The app is reset before MoneyServer, and both accounts are created in every test, so
        // each test can log in without its own account setup.
        AppDriver.freshStart();
        MoneyServer.reset();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Builder");
    }

    @After
    public void tearDown() {
        // Resetting again after each test keeps money state from one test out of the next one.
        MoneyServer.reset();
    }

    /** The account tab, from the drawer header. */
    static UpdateUserActivity accountTab(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.usedEditContainer).performClick();
        // The activity that the header click started is followed to a live instance.
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        // Callers read views from accountFragment.rootView, so this waits until that root exists.
        waitFor("the account tab", () -> settings.accountFragment.rootView != null);
        return settings;
    }

    static AlertDialog latestDialog() {
        // This is the most recently shown dialog, so it must be read straight after the click that
        // opens it; an earlier dialog would be returned if that click showed nothing.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the diamond details of the account tab and converts diamonds to coins there. */
    static void convertDiamondsToCoins(UpdateUserActivity settings, int diamonds) {
        // The steps must run in this order: the details dialog opens first, its conversion row
        // then opens a second dialog, and that second dialog becomes the latest one holding the
        // amount field.
        settings.accountFragment.rootView.findViewById(R.id.account_diamond_viewdetails).performClick();
        latestDialog().findViewById(R.id.diamond_converttocoin_layout).performClick();
        AlertDialog convert = latestDialog();
        ((EditText) convert.findViewById(R.id.diamond_converttocoins_amount)).setText(String.valueOf(diamonds));
        // The typed value is the number of diamonds to give up, not the number of coins to
        // receive.
        convert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types a message in the chat and sends it; Bob takes messages from VIP members only, so the paid offer comes. */
    static void sendPaid(ChatActivity chat, String text) {
        chat.chatController.messageEditText.setText(text);
        chat.chatController.sendButton.performClick();
        // The offer must be showing before its positive button is pressed; in the second call the
        // acceptance leads to the refusal instead of a send.
        waitFor("the paid message offer", () -> dialogText() != null && dialogText().contains("costs 20 coins"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPaidMessageCostsCoinsAndOneTheBalanceCannotPayIsRefused() throws Exception {
        // Bob only takes messages from VIP members, so Ada's free message is refused and the app
        // offers the paid one.
        MoneyServer.onlyVipMayWrite(BOB);
        MoneyServer.receiveDiamonds(ADA, 40);
        // 40 diamonds converted at 50% give 20 coins, which is exactly one paid message at 20
        // coins.
        PeopleServer.signIn(ADA, "secret1", "GB", "London").call("/rest/finance/converttocoins", "amount", "20");
        MainActivity main = logIn(ADA, "secret1");
        // The chat steps start only once the app's socket reports that it is connected.
        waitFor("the socket", () -> main.getWebSocket() != null && main.getWebSocket().isConnected());
        // Bob's profile from the search grid, and the chat from its chat button
        GridView grid = main.findViewById(R.id.profile_grid_view);
        waitFor("Bob in the search grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The item at position 0 is taken to be Bob, and a freshly built view for it is passed as
        // the clicked view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ProfileActivity profile = follow(main, ProfileActivity.class);
        // A click on the chat button does nothing until it has a listener, so the test waits for
        // one.
        waitFor("Bob's profile", () -> profile.profile != null && profile.findViewById(R.id.buttonGotoChat).hasOnClickListeners());
        profile.findViewById(R.id.buttonGotoChat).performClick();
        ChatActivity chat = follow(profile, ChatActivity.class);
        waitFor("the chat", () -> chat.chatController != null && chat.chatController.sendButton != null);

        // a free message is refused (1012); paid, it goes for the 20 coins Ada has
        sendPaid(chat, "hello Bob");
        // The message count reaching 1 shows that the server took the paid send; 20 − 20 leaves 0
        // coins.
        waitFor("the paid message", () -> MoneyServer.messages(ADA, BOB) == 1);
        assertEquals(0, MoneyServer.coins(ADA));
        // the next one, with no coins left: the app refuses it and offers a top-up
        sendPaid(chat, "hello again");
        waitFor("the refusal", () -> dialogText() != null && dialogText().contains("coins to send this message"));
        // Accepting the refusal must open the top-up screen; the count stays at 1, so the second
        // message was never delivered.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(chat, TopUpCoinsActivity.class);
        assertEquals(1, MoneyServer.messages(ADA, BOB));
    }

    @Test
    public void diamondsConvertToCoinsOnTheAccountTabAndTheHistoryShowsIt() throws Exception {
        // With 1000 diamonds, converting 100 at 50% gives 50 coins and leaves 900 diamonds.
        MoneyServer.receiveDiamonds(ADA, 1000);
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        // the balances come from the server (108)
        settings.accountFragment.rootView.findViewById(R.id.account_coindiamond_refresh).performClick();
        TextView diamonds = settings.accountFragment.rootView.findViewById(R.id.account_diamond_amount);
        // The balance is shown with a grouping comma and trailing text, so only the start of the
        // text is compared.
        waitFor("the diamond balance", () -> diamonds.getText().toString().startsWith("1,000"));

        // 100 diamonds at 50% give the 50 coins the dialog shows
        convertDiamondsToCoins(settings, 100);
        waitFor("the conversion", () -> MoneyServer.coins(ADA) == 50);
        assertEquals(900, MoneyServer.diamonds(ADA));
        waitFor("the new diamond balance", () -> diamonds.getText().toString().startsWith("900"));
        assertTrue(((TextView) settings.accountFragment.rootView.findViewById(R.id.account_coin_amount)).getText().toString().startsWith("50"));

        settings.accountFragment.rootView.findViewById(R.id.account_coin_viewtransactions).performClick();
        // The coin history opens from the coin row's transactions link.
        BalanceTrnActivity history = follow(settings, BalanceTrnActivity.class);
        GridView rows = history.findViewById(R.id.balance_trn_grid_view);
        // The conversion is the only coin event in this test, so exactly one row is expected.
        waitFor("the coin history", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        BalanceTransaction row = (BalanceTransaction) rows.getAdapter().getItem(0);
        assertEquals(50, row.getAmount());
        // The row's total is the coin balance after the conversion: 0 + 50.
        assertEquals(Integer.valueOf(50), row.getTotal());
        View item = rows.getAdapter().getView(0, null, rows);
        // Coins that were added show with a leading plus sign.
        assertEquals("+50", ((TextView) item.findViewById(R.id.balance_trn_amount)).getText().toString());
    }

    @Test
    public void coinsConvertToDiamondsOneToOneButNotAboveTheBalance() throws Exception {
        MoneyServer.receiveDiamonds(ADA, 100);
        // A direct REST call turns the 100 diamonds into 50 coins (at 2 diamonds per coin),
        // leaving 0 diamonds and 50 coins.
        PeopleServer.signIn(ADA, "secret1", "GB", "London").call("/rest/finance/converttocoins", "amount", "50");
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        View root = settings.accountFragment.rootView;
        root.findViewById(R.id.account_coindiamond_refresh).performClick();
        // The trailing space keeps a value such as "500" from matching "50".
        waitFor("the coin balance", () -> ((TextView) root.findViewById(R.id.account_coin_amount)).getText().toString().startsWith("50 "));

        // more coins than Ada has: refused in the app, nothing reaches the server
        convertCoinsToDiamonds(settings, 60);
        waitFor("the refusal", () -> "Your coins could not be converted to diamonds".equals(ShadowToast.getTextOfLatestToast()));
        // 60 coins is more than the balance of 50, so the server balance must stay at 50.
        assertEquals(50, MoneyServer.coins(ADA));
        convertCoinsToDiamonds(settings, 30);
        waitFor("the conversion", () -> MoneyServer.diamonds(ADA) == 30);
        // 30 coins become 30 diamonds one to one, and 50 − 30 leaves 20 coins.
        assertEquals(20, MoneyServer.coins(ADA));
        TextView diamonds = root.findViewById(R.id.account_diamond_amount);
        waitFor("the new balances", () -> diamonds.getText().toString().startsWith("30 ")
                && ((TextView) root.findViewById(R.id.account_coin_amount)).getText().toString().startsWith("20 "));
    }

    @Test
    public void diamondsBuyVipOnTheAccountTabButNoPlanTheyCannotPay() throws Exception {
        // 3000 diamonds cover the 30-day plan exactly but not the 90-day one.
        MoneyServer.receiveDiamonds(ADA, 3000);
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        View root = settings.accountFragment.rootView;
        root.findViewById(R.id.account_coindiamond_refresh).performClick();
        waitFor("the diamond balance", () -> ((TextView) root.findViewById(R.id.account_diamond_amount)).getText().toString().startsWith("3,000"));
        root.findViewById(R.id.account_diamond_viewdetails).performClick();
        latestDialog().findViewById(R.id.account_diamond_vip_viewdetails).performClick();
        AlertDialog plans = latestDialog();
        // The 30-day price shows without grouping, unlike the balance on the account tab.
        assertEquals("3000", ((TextView) plans.findViewById(R.id.account_diamond_vip30_amount)).getText().toString());
        // 90 days cost 9000 diamonds: refused in the app
        plans.findViewById(R.id.account_diamond_vip90_convert).performClick();
        // The 90-day plan costs 9000, more than the 3000 held, so the app refuses it with a toast.
        waitFor("the refusal", () -> "You do not have enough diamonds for VIP".equals(ShadowToast.getTextOfLatestToast()));
        plans.findViewById(R.id.account_diamond_vip30_convert).performClick();
        // The 30-day choice opens a confirmation that must be accepted before anything reaches the
        // server.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("VIP on the server", () -> MoneyServer.vip(ADA));
        // 3000 − 3000 leaves no diamonds.
        assertEquals(0, MoneyServer.diamonds(ADA));
    }

    @Test
    public void onlyVipContactsFilterOpensTheVipScreenTheServerAsksFor() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        main.findViewById(R.id.user_settings_message_filter).performClick();
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        waitFor("the filter tab", () -> settings.findViewById(R.id.filter_only_vip_people) != null);
        settings.findViewById(R.id.filter_only_vip_people).performClick();
        VipActivity vip = follow(main, VipActivity.class);
        // The extra tells the VIP screen it was opened because VIP is required; Ada is not VIP
        // here.
        assertTrue(vip.getIntent().getBooleanExtra("fromVipRequired", false));
        // The filter checkbox must stay unchecked after the click, because Ada is sent to the VIP
        // screen instead.
        assertFalse(((LabelWithCheckBox) settings.findViewById(R.id.filter_only_vip_people)).isChecked());
    }

    /** Opens the diamond details of the account tab and converts coins to diamonds there. */
    static void convertCoinsToDiamonds(UpdateUserActivity settings, int coins) {
        settings.accountFragment.rootView.findViewById(R.id.account_diamond_viewdetails).performClick();
        // This follows the same dialog chain as convertDiamondsToCoins, but through the
        // coin-to-diamond row and its own amount field.
        latestDialog().findViewById(R.id.diamond_converttodiamond_layout).performClick();
        AlertDialog convert = latestDialog();
        ((EditText) convert.findViewById(R.id.coin_converttodiamonds_amount)).setText(String.valueOf(coins));
        convert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theWalletJoinsWithAVerifiedEmailSavesAPayoutMethodAndPaysOut() throws Exception {
        // 2500 diamonds give two payout units of 1000 each (2000), with 500 left over.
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
        // the code's field shows with the app's answer; a code entered before it is not taken
        waitFor("the mailed code", () -> email.findViewById(R.id.mon_email_code_layout).getVisibility() == View.VISIBLE);
        String mail = MoneyServer.lastMail("ada.pay@example.com");
        ((EditText) email.findViewById(R.id.mon_email_code)).setText(mail.substring(mail.lastIndexOf(' ') + 1));
        email.findViewById(R.id.mon_email_verify).performClick();
        // joined: the wallet shows the diamonds and what two payout units of them pay
        waitFor("the wallet", () -> latestDialog().findViewById(R.id.mon_all_diamond_text) != null);
        AlertDialog wallet = latestDialog();
        assertEquals("2500", ((TextView) wallet.findViewById(R.id.mon_all_diamond_text)).getText().toString());
        // 2000 is the part of the 2500 that a payout can take.
        assertEquals("2000", ((TextView) wallet.findViewById(R.id.mon_payout_diamond_text)).getText().toString());

        // a payout needs a payout method
        wallet.findViewById(R.id.mon_payment_method_layout).performClick();
        // The payout-method screen is built by Robolectric from the intent that the tap started,
        // so the test holds its controller.
        ActivityController<PaymentMethodActivity> form = Robolectric.buildActivity(PaymentMethodActivity.class, nextStarted(settings)).setup();
        PaymentMethodActivity method = form.get();
        waitFor("the payout method form", () -> method.findViewById(R.id.paymentmethod_data_layout).getVisibility() == View.VISIBLE);
        ((com.mobile.eris.custom.TextWithLabel) method.findViewById(R.id.paymentmethod_emailaddress)).getTextView().setText("ada.pay@example.com");
        ((com.mobile.eris.custom.TextWithLabel) method.findViewById(R.id.paymentmethod_nameonaccount)).getTextView().setText("Ada & Co");
        method.findViewById(R.id.paymentmethod_save).performClick();
        // A successful save finishes the form.
        waitFor("the saved method", method::isFinishing);
        // The form's lifecycle is ended by hand because the test created it.
        form.pause().stop().destroy();

        wallet.findViewById(R.id.mon_request_payout_button).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Paying out 2000 of 2500 leaves 500 diamonds on the server.
        waitFor("the payout", () -> MoneyServer.diamonds(ADA) == 500);
        GridView payouts = wallet.findViewById(R.id.mon_trn_grid_view);
        waitFor("the payout row", () -> payouts.getAdapter() != null && payouts.getAdapter().getCount() == 1);
        PayoutItem payout = (PayoutItem) payouts.getAdapter().getItem(0);
        assertEquals(Integer.valueOf(2000), payout.getDiamondAmount());
        // The 2000 diamonds pay out 10 in money, as the payout row shows.
        assertEquals(Integer.valueOf(10), payout.getPaymentAmount());
        // the history, empty on the first bind, now shows with its header
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.mon_grid_header_layout).getVisibility());
        // a name on the account with an ampersand is saved whole
        assertEquals("Ada & Co", PeopleServer.signIn(ADA, "secret1", "GB", "London").call("/rest/finance/loadpaymentmethodinfo")
                .getJSONObject("data").getJSONArray("paymentMethods").getJSONObject(0).getString("nameOnAccount"));
    }

    @Test
    public void aBoostCostsCoinsAndPutsTheProfileFirstInSearch() throws Exception {
        MoneyServer.receiveDiamonds(ADA, 200);
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        settings.accountFragment.rootView.findViewById(R.id.account_coindiamond_refresh).performClick();
        // The conversion waits until the session's user has a location.
        waitFor("the diamond balance", () -> SessionState.DEFAULT.user.getLocation() != null);
        // 200 diamonds at 50% give 100 coins.
        convertDiamondsToCoins(settings, 200);
        // the app's balance, which the boost offer reads, comes with the reply after the server has them
        waitFor("the coins", () -> MoneyServer.coins(ADA) == 100 && SessionState.DEFAULT.user.getMeta().getCoins() == 100);
        settings.accountFragment.rootView.findViewById(R.id.account_boostprofile_status).performClick();
        BoostUpProfileActivity boost = follow(settings, BoostUpProfileActivity.class);
        LinearLayout offers = boost.findViewById(R.id.price_boost_profile_layout);
        // The boost screen offers three prices; the first one is used below.
        assertEquals(3, offers.getChildCount());
        offers.getChildAt(0).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first offer costs all 100 coins, leaving 0.
        waitFor("the charge", () -> MoneyServer.coins(ADA) == 0);
        // The boost shows on the session account as a non-empty list of usages.
        waitFor("the boost on the account", () -> SessionState.DEFAULT.account.getMeta().getUsages() != null
                && !SessionState.DEFAULT.account.getMeta().getUsages().isEmpty());

        // Bob searches: Ada comes first, although the latest login comes first otherwise
        PeopleServer bob = PeopleServer.signIn(BOB, "secret2", "GB", "London");
        // Cat is created and signed in after Ada, so Cat is the newest login when Bob searches.
        AppDriver.createAccount("cat@example.com", "secret3", "Cat Stevens");
        PeopleServer.signIn("cat@example.com", "secret3", "GB", "London");
        // The search runs as Bob over REST, not through the UI.
        JSONArray found = bob.call("/rest/search/basic").getJSONArray("data");
        assertEquals("Ada Lovelace", found.getJSONObject(0).getString("name"));
    }

    @Test
    public void aBoostTheBalanceCannotPayAsksForCoins() throws Exception {
        // No diamonds or coins are seeded here, so Ada starts with 0 coins.
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        settings.accountFragment.rootView.findViewById(R.id.account_boostprofile_status).performClick();
        BoostUpProfileActivity boost = follow(settings, BoostUpProfileActivity.class);
        ((LinearLayout) boost.findViewById(R.id.price_boost_profile_layout)).getChildAt(0).performClick();
        // The message is passed so that a failure shows the dialog's actual text.
        assertTrue(dialogText(), dialogText().contains("to boost your profile"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(boost, TopUpCoinsActivity.class);
        // Asking for coins charges nothing.
        assertEquals(0, MoneyServer.coins(ADA));
    }
}
