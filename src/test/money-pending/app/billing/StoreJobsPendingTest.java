package app.billing;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
 * Job 2's VIP screen forced by the server (msgId 1012 for the ONLY_VIP_MEMBERS setting of the
 * filter tab). Pending: the filter tab's country list (SelectOptions COUNTRIES) is never loaded,
 * so FilterFragment.setupFilters throws in UpdateUserFragment.onPostExecute's 1012 branch and
 * ApiRequest2.deliverResult never reaches ResponseHandler2.handleError, which opens VipActivity.
 * Its test method goes into StoreJobsTest once that list is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsPendingTest {
    static final String ADA = "ada@example.com", BOB = "bob@example.com";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        StoreJobsTest.resetStores();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Builder");
    }

    @After
    public void tearDown() {
        StoreJobsTest.resetStores();
    }

    /** The stores as at a process start: unpaid, and no purchase under way. */
    static void resetStores() {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int appCoins() {
        return SessionState.DEFAULT.account.getMeta() == null || SessionState.DEFAULT.account.getMeta().getCoins() == null
                ? 0 : SessionState.DEFAULT.account.getMeta().getCoins();
    }

    @Test
    public void aSettingForVipMembersOnlyOpensTheVipScreen() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        header(main).findViewById(R.id.usedEditContainer).performClick();
        com.mobile.eris.activity.UpdateUserActivity settings = follow(main, com.mobile.eris.activity.UpdateUserActivity.class);
        settings.viewPager.setCurrentItem(3);
        idle(0);
        settings.filterFragment.rootView.findViewById(R.id.filter_only_vip_people).performClick();
        VipActivity vip = follow(main, VipActivity.class);
        assertTrue(vip.getIntent().getBooleanExtra("fromVipRequired", false));
        assertFalse(MoneyServer.vip(ADA));
    }
}
