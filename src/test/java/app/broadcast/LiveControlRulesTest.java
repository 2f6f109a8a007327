package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.SessionState;
import app.facefilter.GoLive;

/** The rules the live controls rest on: who may (still) watch a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlRulesTest extends LiveTestBase {

    /** A tile of a broadcast that ended meanwhile: the server refuses, the app says so and stays on the list. */
    @Test
    public void anEndedBroadcastRefusesAViewer() throws Exception {
        bob.goLive();
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        GoLive.backToMain(main);
        BroadcastListController list = LiveJobsTest.openLiveTab(main);
        waitFor("Bob's tile", () -> list.gridView3.getChildCount() == 1);
        bob.command(bob.id, 402, "");
        waitFor("Bob's broadcast to end", () -> live.viewers(bob.id) < 0);
        LiveJobsTest.tap(list.gridView3, list.gridView3.getChildAt(0));
        waitFor("the refusal", () -> AppDriver.describe(main).contains("This broadcast has ended."));
        for (Intent i; (i = AppDriver.nextStarted(main)) != null; ) {
            assertFalse(LiveVideoBroadcastActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** An admin's warning of the host (465) shows on the host's screen: the notice form "1|<text>" of an unlisted command. */
    @Test
    public void theHostSeesAnAdminsWarning() throws Exception {
        live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        long adaId = SessionState.DEFAULT.account.getUserId();
        server.AccountStore.makeAdmin(LiveJobsTest.BOB);
        bob.command(adaId, 465, adaId + "|Ada Lovelace|W");
        waitFor("the warning", () -> ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_action_info_text) != null);
        assertEquals("An admin warned you: please keep to the rules of the community.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_action_info_text)).getText().toString());
    }
}
