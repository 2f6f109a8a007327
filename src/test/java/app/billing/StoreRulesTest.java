/*
 * Tests the store purchase rules by driving the app's billing manager and web store request
 * against a local money server and a fake billing client. Each test starts from a fresh app with
 * Ada's account and logs her in. It then either feeds purchases straight to the billing manager's
 * update callback and checks the server's coin balance, or builds the web store's price query and
 * checks its currency and profile suffix.
 */
package app.billing;

import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.base2.SessionState;
import server.MoneyServer;

/** The rules the store purchases rest on: one credit an order, the purchase check, the web store's query. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    static final String ADA = "ada@example.com";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        // Store state is cleared both before and after each test, so a purchase left by one test
        // never credits the next.
        StoreJobsTest.resetStores();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
    }

    @After
    public void tearDown() {
        StoreJobsTest.resetStores();
    }

    /**
     * Builds a purchase from Play's JSON form: the token is derived from the order, so "GPA.1"
     * gives "token-GPA.1". The product is always coin500, which the first test expects to credit
     * 500 coins.
     */
    private static Purchase purchase(String order, int state) throws Exception {
        return new Purchase(new JSONObject().put("orderId", order).put("productId", "coin500").put("purchaseState", state)
                .put("purchaseToken", "token-" + order).put("acknowledged", false).toString(), "signature");
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Test
    public void anOrderIsCreditedOnceAndAPendingOneNotBeforeItIsPaid() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        PaidBillingClient store = PaidBillingClient.install();
        MoneyServer.storesAnswerPaid();
        // The billing manager needs a running activity to hand the purchase on to.
        BillingManager.instance.activity = main;
        // pending (state 4): nothing is consumed or sent
        BillingManager.instance.onPurchasesUpdated(ok(), Collections.singletonList(purchase("GPA.1", 4)));
        // The condition is always true, so the wait ends at once; its label shows it is there to
        // let queued main-looper work run before the check.
        AppDriver.waitFor("the main looper", () -> true);
        assertTrue(store.consumed.isEmpty());
        // paid, then delivered again: the app sends an order once, so a server that has forgotten it
        // (and would credit it again) does not get it again
        BillingManager.instance.onPurchasesUpdated(ok(), Collections.singletonList(purchase("GPA.1", 0)));
        waitFor("the coins", () -> MoneyServer.coins(ADA) == 500);
        // From here the server would credit GPA.1 a second time. A balance still at 500 therefore
        // proves that the app did not send the order again.
        MoneyServer.forgetOrders();
        BillingManager.instance.onPurchasesUpdated(ok(), Collections.singletonList(purchase("GPA.1", 0)));
        // The redelivered purchase is still consumed, for two consumes in all; the pending one
        // added none.
        waitFor("the second consume", () -> store.consumed.size() == 2);
        // Gives a late second send time to reach the server before the balance is read.
        Thread.sleep(300);
        AppDriver.waitFor("the reply", () -> true);
        assertEquals(500, MoneyServer.coins(ADA));
    }

    @Test
    public void unpaidStoresAndUnsignedHuaweiPurchasesAddNothing() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        // the server asks the store: the stand-in never says paid
        BillingManager.instance.activity = main;
        // The billing client is installed without telling the stores to answer paid, so the
        // server's check of GPA.2 fails.
        PaidBillingClient.install();
        BillingManager.instance.onPurchasesUpdated(ok(), Collections.singletonList(purchase("GPA.2", 0)));
        // The app clears its stored purchase record once it is done with the purchase, so the
        // empty record marks the end of the flow.
        waitFor("the purchase records to be cleared", () -> MainActivity.holder != null
                && ((app.storage.ImageLoader) MainActivity.holder.preferences).getValue("LAST_PURCHASE_INFO") == null);
        assertEquals(0, MoneyServer.coins(ADA));
        // a Huawei purchase with no data has nothing signed (a wrong signature: StoreJobsTest)
        assertFalse(HuaweiPurchaseHelper.verifySignature(null, "c2ln"));
    }

    @Test
    public void theWebStoreQueryCarriesTheCurrencyAndTheProfileBoughtFor() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        // Region "de" maps to EUR in the query below.
        SessionState.DEFAULT.account.setRegion("de");
        PurchaseHandler.saveOtherProfileInfo("Bob", 42L);
        String prices = StoreRequest.instance.onPreExecute(main, 131, "C");
        assertTrue(prices, prices.startsWith("/rest/finance/loadstoreprices?type=C&"));
        assertTrue(prices, prices.contains("currencyCode=EUR&"));
        // The stored profile adds its id and name at the end of the query.
        assertTrue(prices, prices.endsWith("&otherProfileId=42&otherProfileName=Bob"));
        // an unknown region pays in US dollars; no profile stored, no suffix
        SessionState.DEFAULT.account.setRegion("zz-unknown");
        // Clearing both values leaves no profile, so the query builder returns null and no suffix
        // is added.
        PurchaseHandler.saveOtherProfileInfo(null, null);
        assertNull(PurchaseHandler.buildOtherProfileQuery());
        assertTrue(StoreRequest.instance.onPreExecute(main, 131, "C").contains("currencyCode=USD&"));
    }
}
