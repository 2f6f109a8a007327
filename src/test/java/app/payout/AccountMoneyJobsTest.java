package app.payout;

import static com.mobile.eris.activity.AppDriver.dialogText;
import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.MoneyServer;

/**
 * The money part's account jobs (issue 13, jobs 6-9) reached from the account tab; this one: the
 * profile boost (job 9), refused when the balance cannot pay it. The other account jobs' tests
 * wait in src/test/money-pending (AccountMoneyJobsPendingTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMoneyJobsTest {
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

    @Test
    public void aBoostTheBalanceCannotPayAsksForCoins() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        UpdateUserActivity settings = accountTab(main);
        settings.accountFragment.rootView.findViewById(R.id.account_boostprofile_status).performClick();
        BoostUpProfileActivity boost = follow(settings, BoostUpProfileActivity.class);
        ((android.widget.LinearLayout) boost.findViewById(R.id.price_boost_profile_layout)).getChildAt(0).performClick();
        assertTrue(dialogText(), dialogText().contains("to boost your profile"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(boost, com.mobile.eris.activity.TopUpCoinsActivity.class);
        assertEquals(0, MoneyServer.coins(ADA));
    }
}
