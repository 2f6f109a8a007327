package app.galrovex;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base2.SessionState;
import app.broadcast.LivePeer;
import app.facefilter.GoLive;

/** Job 11: a viewer's gift reaches the host's screen as its animation (the sender, the gift, the count). */
@RunWith(RobolectricTestRunner.class)
public class LiveGiftTest {

    @Test
    public void aViewersGiftPlaysOnTheHostsScreen() throws Exception {
        GoLive.prepare("ada@example.com", "Ada Lovelace");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Babbage");
        LivePeer bob = LivePeer.signIn("bob@example.com", "secret2");
        try {
            LiveVideoBroadcastActivity live = GoLive.asHost("ada@example.com");
            long adaId = SessionState.DEFAULT.account.getUserId();
            bob.command(adaId, 401, "");
            bob.command(adaId, 404, "2|5@/stickers/grpg/heart.png@false|<gcnt>3</gcnt><gtype>4</gtype>");

            ViewGroup stage = live.findViewById(R.id.broadcast_gif_animation_view);
            waitFor("the gift on the host's screen", () -> stage.findViewWithTag("giftSender") != null);
            View sender = stage.findViewWithTag("giftSender");
            assertNotNull(sender.findViewById(R.id.broadcast_gift_image));
            // the card names the sender
            assertEquals("Bob Babbage", ((TextView) sender.findViewById(R.id.broadcast_profile_name)).getText().toString());
        } finally {
            bob.close();
        }
    }
}
