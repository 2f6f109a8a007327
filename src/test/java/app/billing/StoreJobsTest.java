/*
 * Drives the app under Robolectric through coin and VIP purchases. Each purchase is tried first
 * with the stores as a fresh process has them, then again after a paid store is installed.
 * Balances are checked both on MoneyServer and in the app's session. Every test starts from a
 * fresh app, reset stores and two new accounts, and the stores are reset again afterwards so no
 * installed client or pending order carries into the next test.
 */
package app.billing;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;
import com.huawei.hms.iap.PaidIapClient;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.activity.WebPaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.base2.SessionState;
import server.MoneyServer;

/**
 * The money part's store jobs: coins and VIP bought in a store, from the
 * drawer header's shop and VIP rows, and for another profile. The stores' stand-ins answer
 * unpaid; a test makes them answer paid (PaidBillingClient, PaidIapClient, MoneyServer). The VIP
 * screen forced by 1012 waits in src/test/money-pending (StoreJobsPendingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * The two accounts' e-mails; setUp creates both, each with its own password.
     */
    static final String ADA = "ada@example.com", BOB = "bob@example.com";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        resetStores();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Builder");
    }

    @After
    public void tearDown() {
        resetStores();
    }

    /** The stores as at a process start: unpaid, and no purchase under way. */
    static void resetStores() {
        // Clears all the store state a test can leave: the server, both installed clients,
        // BillingManager's retry counter and flag, the other helpers' retry flags and the pending
        // orders.
        MoneyServer.reset();
        PaidBillingClient.uninstall();
        PaidIapClient.uninstall();
        BillingManager.instance.retryCount = 0;
        BillingManager.instance.retryPending = false;
        HuaweiPurchaseHelper.instance.retryPending = false;
        StoreRequest.instance.retryPending = false;
        PurchaseHandler.pendingOrders.clear();
    }

    static View header(MainActivity main) {
        // The drawer's first header view, which holds the shop and VIP rows.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** The shop of the drawer header. */
    static TopUpCoinsActivity shop(MainActivity main) throws Exception {
        header(main).findViewById(R.id.userStoryLayout).performClick();
        return follow(main, TopUpCoinsActivity.class);
    }

    static LinearLayout prices(TopUpCoinsActivity topUp) {
        return topUp.findViewById(R.id.coin_prices_layout);
    }

    static void idle(int seconds) {
        // Advances the Robolectric main looper's clock by the given seconds, running the tasks
        // posted within that span, such as the billing client's callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int appCoins() {
        // A missing meta, or a null coin count, counts as 0 coins.
        return SessionState.DEFAULT.account.getMeta() == null || SessionState.DEFAULT.account.getMeta().getCoins() == null
                ? 0 : SessionState.DEFAULT.account.getMeta().getCoins();
    }

    @Test
    public void theShopSellsCoinsThroughGooglePlayOnlyWhenTheStoreIsPaid() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        TopUpCoinsActivity unpaid = shop(main);
        // No Google Play on this machine: the store never connects, so there is nothing to buy.
        idle(2);
        assertEquals(0, prices(unpaid).getChildCount());
        assertEquals(0, MoneyServer.coins(ADA));
        unpaid.finish();

        // From here on BillingManager talks to the paid client, and MoneyServer confirms purchases
        // as paid.
        PaidBillingClient store = PaidBillingClient.install();
        MoneyServer.storesAnswerPaid();
        TopUpCoinsActivity topUp = shop(main);
        // Three price rows show that the shop's product query came back through the installed
        // client.
        waitFor("the coin products", () -> prices(topUp).getChildCount() == 3);
        prices(topUp).getChildAt(0).performClick();
        // Buying the first row credits 500 coins on the server first; the app's session and the
        // closing of the shop follow.
        waitFor("the coins on the server", () -> MoneyServer.coins(ADA) == 500);
        waitFor("the coins in the app", () -> appCoins() == 500 && topUp.isFinishing());
        // Exactly one consume call, so the bought coins were consumed once.
        assertEquals(1, store.consumed.size());
        // the account tab opens on the new balance
        assertEquals(0, follow(main, com.mobile.eris.activity.UpdateUserActivity.class).activeTabIndex);
    }

    @Test
    public void vipFromTheDrawerHeaderIsBoughtWhenPaid() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        header(main).findViewById(R.id.userVipLayout).performClick();
        VipActivity unpaid = follow(main, VipActivity.class);
        idle(2);
        // Without a paid store, the VIP screen never shows its plan dialog.
        assertNull(unpaid.dialog);
        assertFalse(MoneyServer.vip(ADA));
        unpaid.finish();

        PaidBillingClient.install();
        MoneyServer.storesAnswerPaid();
        header(main).findViewById(R.id.userVipLayout).performClick();
        VipActivity vip = follow(main, VipActivity.class);
        // The plans come in a dialog on the VIP screen, not as rows of the screen itself.
        waitFor("the VIP plans", () -> vip.dialog != null && vip.dialog.isShowing());
        LinearLayout plans = vip.dialog.findViewById(R.id.price_dialog_layout);
        assertEquals(3, plans.getChildCount());
        plans.getChildAt(0).performClick();
        waitFor("VIP on the server", () -> MoneyServer.vip(ADA));
        waitFor("the VIP screen to close", vip::isFinishing);
    }

    @Test
    public void huaweiPurchasesStopAtTheSignatureCheck() throws Exception {
        MoneyServer.sellThrough(50256);
        MainActivity main = logIn(ADA, "secret1");
        TopUpCoinsActivity unpaid = shop(main);
        // Huawei's store stand-in offers nothing
        idle(2);
        assertEquals(0, prices(unpaid).getChildCount());
        unpaid.finish();

        // With PaidIapClient installed and the server answering paid, that store lists three
        // products.
        PaidIapClient.install();
        MoneyServer.storesAnswerPaid();
        TopUpCoinsActivity topUp = shop(main);
        waitFor("the Huawei products", () -> prices(topUp).getChildCount() == 3);
        prices(topUp).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(topUp);
        waitFor("the payment screen", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payScreen = shadow.getNextStartedActivityForResult();
        // The purchase goes out as an activity started for a result, with PaidIapClient.PAY_SCREEN
        // as its action.
        assertEquals(PaidIapClient.PAY_SCREEN, payScreen.intent.getAction());
        // paid, but signed with no key of Huawei's: the app refuses it and asks the server for nothing
        shadow.receiveResult(payScreen.intent, Activity.RESULT_OK, new Intent().putExtra("productId", "coin500"));
        // The refusal shows as pendingPurchase going back to false; idle then gives any late
        // callback a second before the balances are checked.
        waitFor("the refusal", () -> !topUp.pendingPurchase);
        idle(1);
        assertEquals(0, MoneyServer.coins(ADA));
        assertEquals(0, appCoins());
    }

    @Test
    public void webPaymentPageIsClosedByTheServerAndCreditsOnlyAPaidOrder() throws Exception {
        MoneyServer.sellThrough(1);
        MainActivity main = logIn(ADA, "secret1");
        // The server closes the web payment over the socket, so the socket must be connected
        // first.
        waitFor("the socket", () -> main.getWebSocket() != null && main.getWebSocket().isConnected());
        TopUpCoinsActivity topUp = shop(main);
        waitFor("the store's products", () -> prices(topUp).getChildCount() == 3);

        prices(topUp).getChildAt(0).performClick();
        WebPaymentActivity declined = follow(main, WebPaymentActivity.class);
        String page = shadowOf((WebView) declined.findViewById(R.id.webpayment_url)).getLastLoadedUrl();
        // MoneyServer opens the page the payment screen loaded and answers it while the stores are
        // still unpaid.
        MoneyServer.open(page);
        // the payment service declined: the server closes the page (packet 751) and credits nothing
        waitFor("the declined page to close", declined::isFinishing);
        idle(1);
        assertEquals(0, MoneyServer.coins(ADA));

        MoneyServer.storesAnswerPaid();
        // pendingPurchase is cleared by hand before the second click, so the shop starts a new
        // order.
        topUp.pendingPurchase = false;
        prices(topUp).getChildAt(0).performClick();
        WebPaymentActivity paid = follow(main, WebPaymentActivity.class);
        MoneyServer.open(shadowOf((WebView) paid.findViewById(R.id.webpayment_url)).getLastLoadedUrl());
        waitFor("the paid page to close", paid::isFinishing);
        // The app's balance is waited for because it arrives after the page closes; the server's
        // balance is then checked directly.
        waitFor("the coins in the app", () -> appCoins() == 500);
        assertEquals(500, MoneyServer.coins(ADA));
    }

    @Test
    public void coinsBoughtForAnotherProfileGoToThatProfile() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        // The paid store is set up before the profile is opened, so the shop opened for the other
        // profile can list prices.
        PaidBillingClient.install();
        MoneyServer.storesAnswerPaid();
        ProfileActivity profile = com.mobile.eris.profile.PeopleJobsTest.openBob(main);
        long bobId = profile.profile.profileUser.getBookingId();
        profile.findViewById(R.id.buttonPayForProfile).performClick();
        waitFor("the payment dialog", () -> profile.profile.dialog != null && profile.profile.dialog.isShowing());
        // The coins option of the payment dialog asks for confirmation; the positive button of
        // that latest dialog opens the shop.
        profile.profile.dialog.findViewById(R.id.payment_otherprofile_coins_wrapper).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TopUpCoinsActivity topUp = follow(profile, TopUpCoinsActivity.class);
        // The shop carries the other profile's id, which sends the purchase to that account.
        assertEquals(Long.valueOf(bobId), topUp.profileId);
        waitFor("the coin products", () -> prices(topUp).getChildCount() == 3);
        prices(topUp).getChildAt(0).performClick();
        waitFor("Bob's coins", () -> MoneyServer.coins(BOB) == 500);
        assertEquals(0, MoneyServer.coins(ADA));
        // bought for Bob: the shop closes and my own balance stays as it was
        waitFor("the shop to close", topUp::isFinishing);
        assertEquals(0, appCoins());
    }
}
