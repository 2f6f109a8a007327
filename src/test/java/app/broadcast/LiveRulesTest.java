/*
 * Checks that the GIRLS tab shows only a woman's broadcast while the first live list shows both. A
 * new female account signs in as a second phone, then both it and Bob go live. Ada's app opens the
 * live tab, selects tab 1 and waits for that page to hold exactly one entry. The second phone is
 * closed in the finally block, so it is released even when a wait fails.
 */
package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Participant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the live jobs rest on: which broadcasts a list page shows. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest extends LiveTestBase {

    /** The GIRLS tab lists women's broadcasts only (the list asks for gender F); ALL lists both. */
    @Test
    public void theGirlsTabListsWomenOnly() throws Exception {
        // The account is created with sex F, so hers is the one broadcast the gender-filtered page
        // should keep.
        LivePeer.get("/rest/auth/createaccount", "email", "cat@example.com", "password", "secret3", "name", "Cat Cora",
                "sex", "F", "birthdate", "1990-01-01", "lang", "en");
        LivePeer cat = LivePeer.signIn("cat@example.com", "secret3");
        try {
            cat.goLive();
            live.bob.goLive();
            MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
            BroadcastListController all = LiveJobsTest.openLiveTab(main);
            // Waiting for both entries first means both broadcasts exist before the filtered page
            // loads, so a count of one there comes from filtering, not from timing.
            waitFor("both broadcasts", () -> all.adapter.items.length == 2);
            ((TabLayout) main.findViewById(R.id.main_page_tabs)).getTabAt(1).select();
            BroadcastListFragment girls = (BroadcastListFragment) PagerController.instance.adapter.pages[1];
            // The page's adapter and its items can still be null while the page is being built, so
            // both are checked before the length is read.
            waitFor("the GIRLS page", () -> girls.adapter != null && girls.adapter.adapter.items != null
                    && girls.adapter.adapter.items.length == 1);
            assertEquals(Long.valueOf(cat.id), ((Participant) girls.adapter.adapter.items[0]).getProfileId());
        } finally {
            cat.close();
        }
    }
}
